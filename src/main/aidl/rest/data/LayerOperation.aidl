package rest.data;

parcelable LayerOperation;
