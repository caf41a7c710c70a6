package rest.data;

parcelable VodFile;
