package rest.data;

parcelable KeyNemoEvent;
