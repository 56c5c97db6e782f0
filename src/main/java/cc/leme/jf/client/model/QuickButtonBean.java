package cc.leme.jf.client.model;

/**
 * A quick button of the campus page, parsed by Gson from the server's {type, name}.
 */
public class QuickButtonBean {
	private String type;
	private String name;

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
