package rest.data;

parcelable NemoCircle;
