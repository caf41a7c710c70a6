package rest.data;

parcelable Notification;
