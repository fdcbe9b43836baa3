package talnevo.com.clases_simples;

/**
 * Stock of one article in one warehouse, as read from the local stock file (34). For articles
 * with sizes and colours, formato holds the id of the format the row belongs to. stock_v is the
 * quantity already sold or reserved, which callers subtract from stock.
 */
public class Stock {

	private int idAlmacen;
	private int idArt;
	private String formato;
	private double stock;
	private double stockMin;
	private double stockRepo;
	private double stock_v;
	private String ubicacion;

	public Stock() {
	}

	public Stock(int idAlmacen, int idArt, double stock, double stockMin, double stockRepo, String ubicacion, double stock_v) {
		this.idAlmacen = idAlmacen;
		this.idArt = idArt;
		this.stock = stock;
		this.stockMin = stockMin;
		this.stockRepo = stockRepo;
		this.ubicacion = ubicacion;
		this.stock_v = stock_v;
	}

	public int getIdAlmacen() {
		return idAlmacen;
	}

	public void setIdAlmacen(int idAlmacen) {
		this.idAlmacen = idAlmacen;
	}

	public void setIdArt(int idArt) {
		this.idArt = idArt;
	}

	public String getFormato() {
		return formato;
	}

	public void setFormato(String formato) {
		this.formato = formato;
	}

	public double getStock() {
		return stock;
	}

	public void setStock(double stock) {
		this.stock = stock;
	}

	public double getStockMin() {
		return stockMin;
	}

	public void setStockMin(double stockMin) {
		this.stockMin = stockMin;
	}

	public void setStockRepo(double stockRepo) {
		this.stockRepo = stockRepo;
	}

	public double getStock_v() {
		return stock_v;
	}

	public void setStock_v(double stock_v) {
		this.stock_v = stock_v;
	}

	/**
	 * "SIN UBICACION" means the stock has no place assigned.
	 */
	public String getUbicacion() {
		return ubicacion;
	}

	public void setUbicacion(String ubicacion) {
		this.ubicacion = ubicacion;
	}
}
