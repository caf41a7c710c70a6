package api.types;

parcelable VideoStreamRequest;
