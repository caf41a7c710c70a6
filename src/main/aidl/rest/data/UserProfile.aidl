package rest.data;

parcelable UserProfile;
