package rest.data;

parcelable UserConfig;
