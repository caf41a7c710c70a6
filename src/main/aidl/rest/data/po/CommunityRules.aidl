package rest.data.po;

parcelable CommunityRules;
