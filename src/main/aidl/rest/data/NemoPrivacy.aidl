package rest.data;

parcelable NemoPrivacy;
