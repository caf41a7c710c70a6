package api.types;

parcelable RemoteUri;
