package rest.data;

parcelable Promotion;
