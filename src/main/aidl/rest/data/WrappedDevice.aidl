package rest.data;

parcelable WrappedDevice;
