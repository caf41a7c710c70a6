package api.types;

parcelable PeerType;
