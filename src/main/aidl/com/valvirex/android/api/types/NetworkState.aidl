package com.valvirex.android.api.types;

parcelable NetworkState;
