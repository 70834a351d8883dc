package com.eldatec.libs.ads.networks.chartboost;

public final class R {

	private R() {
		// don't instantiate
	}

	public static final class styleable {
		private styleable() {
		}

		public static final int[] AdsAttrs = new int[3];
		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
		public static final int AdsAttrs_adUnitId = 2;

		static {
			AdsAttrs[0] = 2130837538;
			AdsAttrs[1] = 2130837539;
			AdsAttrs[2] = 2130837540;
		}

		public static final int[] LoadingImageView = new int[3];
		public static final int LoadingImageView_circleCrop = 0;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 2;

		static {
			LoadingImageView[0] = 2130837584;
			LoadingImageView[1] = 2130837673;
			LoadingImageView[2] = 2130837674;
		}
	}

	public static final class style {
		private style() {
		}

		public static final int Theme_IAPTheme = 2131558787;
	}

	public static final class string {
		private string() {
		}

		public static final int app_name = 2131493919;
		public static final int common_google_play_services_unknown_issue = 2131493967;
	}

	public static final class integer {
		private integer() {
		}

		public static final int google_play_services_version = 2131230725;
	}

	public static final class id {
		private id() {
		}

		public static final int adjust_height = 2131167407;
		public static final int adjust_width = 2131167408;
		public static final int none = 2131167604;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int ic_launcher = 2131101029;
	}

	public static final class attr {
		private attr() {
		}

		public static final int adSize = 2130837538;
		public static final int adSizes = 2130837539;
		public static final int adUnitId = 2130837540;
		public static final int circleCrop = 2130837584;
		public static final int imageAspectRatio = 2130837673;
		public static final int imageAspectRatioAdjust = 2130837674;
	}
}
