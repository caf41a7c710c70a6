package rest.data;

parcelable VodStorageSpace;
