package rest.model;

parcelable ShareModel;
