package api.business;

parcelable RegisterParams;
