// Stand-in for the engine's hint: content it could not show, handed to the toolkit callback.
package ice.storm;

public class Hint {
	private String location;
	private String contentType;
	private String description;

	Hint(String location, String contentType, String description) {
		this.location = location;
		this.contentType = contentType;
		this.description = description;
	}

	public String getLocation() {
		return location;
	}

	public String getContentType() {
		return contentType;
	}

	public String getCustomDescription() {
		return description;
	}
}
