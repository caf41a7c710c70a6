package rest.data;

parcelable NemoNettoolAdvice;
