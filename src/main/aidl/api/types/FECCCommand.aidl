package api.types;

parcelable FECCCommand;
