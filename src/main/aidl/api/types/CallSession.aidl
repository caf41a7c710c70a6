package api.types;

parcelable CallSession;
