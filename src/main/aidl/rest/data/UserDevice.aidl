package rest.data;

parcelable UserDevice;
