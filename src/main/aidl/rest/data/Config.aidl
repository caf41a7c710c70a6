package rest.data;

parcelable Config;
