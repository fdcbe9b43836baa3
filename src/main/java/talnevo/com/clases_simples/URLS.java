package talnevo.com.clases_simples;

/**
 * A link of an article's extra data (37) with its order. Values are kept as text exactly as given.
 */
public class URLS {

	private String url;
	private String orden;

	public URLS() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setOrden(String orden) {
		this.orden = orden;
	}
}
