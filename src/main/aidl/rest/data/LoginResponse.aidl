package rest.data;

parcelable LoginResponse;
