package syronor.hitpoint.armdgolem.resources;

public final class R {
	private R() {}
	public static final class array {
		private array() { }
		public static final int kb_item_code = 2130903040;
		public static final int kb_item_detail = 2130903041;
		public static final int kb_item_icon = 2130903042;
		public static final int kb_item_name = 2130903043;
		public static final int kb_item_point = 2130903044;
	}
	public static final class drawable {
		private drawable() { }
		public static final int bill_icon = 2131230804;
		public static final int bill_icon_en = 2131230805;
		public static final int bill_icon_util = 2131230806;
	}
	public static final class string {
		private string() { }
		public static final int kb_point_unit = 2131624060;
		public static final int kb_point_unit_front = 2131624061;
	}
	public static final class bool {
		private bool() { }
		public static final int kb_monthly_limit = 2131034117;
	}
}
