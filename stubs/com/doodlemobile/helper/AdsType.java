// Stand-in for the ad mediation SDK's ad networks.
package com.doodlemobile.helper;

public enum AdsType {
	Admob
}
