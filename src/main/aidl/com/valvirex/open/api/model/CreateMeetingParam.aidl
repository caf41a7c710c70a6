package com.valvirex.open.api.model;

parcelable CreateMeetingParam;
