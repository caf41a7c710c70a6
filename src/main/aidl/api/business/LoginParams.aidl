package api.business;

parcelable LoginParams;
