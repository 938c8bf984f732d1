// Stand-in for the ad mediation SDK's banner config; the app configures no banner.
package com.doodlemobile.helper;

public class BannerConfig {
}
