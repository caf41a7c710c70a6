package api.business;

parcelable WelcomeOperation;
