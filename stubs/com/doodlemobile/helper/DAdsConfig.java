// Stand-in for the ad mediation SDK's config of one ad source.
package com.doodlemobile.helper;

public class DAdsConfig {
	public final AdsType type;
	public final String id;

	public DAdsConfig(AdsType type, String id) {
		this.type = type;
		this.id = id;
	}
}
