package api.types;

parcelable CallMode;
