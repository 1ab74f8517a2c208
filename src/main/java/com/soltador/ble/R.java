package com.soltador.ble;

public final class R {
	private R() {}

	public static final class dimen {
		public static int activity_horizontal_margin = 2131165266;
		public static int activity_vertical_margin = 2131165267;

		private dimen() {}
	}

	public static final class id {
		public static int action_settings = 2131296326;

		private id() {}
	}

	public static final class layout {
		public static int activity_main = 2131492902;

		private layout() {}
	}

	public static final class menu {
		public static int menu_main = 2131558402;

		private menu() {}
	}

	public static final class string {
		public static int action_settings = 2131820945;
		public static int hello_world = 2131821023;

		private string() {}
	}
}
