/*
 * Reads per-warehouse stock for one article from a single JSON file and returns it as a list of
 * Stock objects. Every public method reparses the whole file through parseStockFile. It then walks
 * either a flat "stock_almacenes" array or a "Formatos" array whose entries each hold their own
 * "stock_almacenes". The plain variants keep only rows with stock above zero and put a placeholder
 * with warehouse id 0 first, while the sinStock variants keep every row and add no placeholder.
 * The article id passed in is only stored on each row and is never matched against the file.
 */
package talnevo.com.android_xml;

import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_simples.Stock;

import java.io.FileReader;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class JSONstockLocal {

	/**
	 * Fixed at class load. Each read opens this path anew, so changes to the file show up on the
	 * next call.
	 */
	public static String SDstockLocal = UtilsGlop.getPathByNumXml(34);

	/**
	 * Opens, parses and closes the file. The reader is closed in finally even when parsing throws,
	 * and the exception goes to the caller's catch.
	 */
	private static Object parseStockFile(JSONParser parser) throws Exception {
		FileReader reader = new FileReader(SDstockLocal);
		try {
			return parser.parse(reader);
		} finally {
			reader.close();
		}
	}

	public static ArrayList<Stock> readStock(int IdArt) {
		ArrayList<Stock> stock = new ArrayList<Stock>();
		// The placeholder is added before the try, so the list holds at least this row even when
		// the file cannot be read.
		Stock stockAux = new Stock();
		stockAux.setIdAlmacen(0);
		stock.add(stockAux);
		try {
			JSONParser parser = new JSONParser();
			JSONObject jsonObject = (JSONObject) parseStockFile(parser);
			JSONArray jsonArray = (JSONArray) jsonObject.get("stock_almacenes");
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject objeto = (JSONObject) jsonArray.get(i);
				// stock must parse as a number. A missing key or empty string throws and ends the
				// whole read with the rows added so far, not just this row.
				double dec = Double.parseDouble(objeto.get("stock").toString());
				if (dec > 0) {
					String stock_v="";
					// stock_v is optional: a missing key or empty value becomes 0. A decimal comma
					// is turned into a point, e.g. "2,5" becomes 2.5.
					try {
						stock_v =objeto.get("stock_v").toString();
						stock_v = stock_v.replace(',', '.');
					} catch (Exception e) {
						stock_v = "";
					}
					if (stock_v.equals("")){
						stock_v="0";
					}
					// The other fields are required: id_almacen must be an integer, stock_minimo
					// and stock_reposicion must be numbers, and ubicacion must be present. Any
					// failure stops the loop.
					Stock stockArt = new Stock(Integer.parseInt(objeto.get("id_almacen").toString()), IdArt, dec, Double.parseDouble(objeto.get("stock_minimo").toString()), Double.parseDouble(objeto.get("stock_reposicion").toString()), objeto.get("ubicacion").toString(), Double.parseDouble(stock_v));
					stock.add(stockArt);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stock;
	}

	/**
	 * Same parsing as readStock, but rows with zero or negative stock are kept and there is no
	 * placeholder. An unreadable file therefore gives an empty list.
	 */
	public static ArrayList<Stock> readStockSinStock(int IdArt) {
		ArrayList<Stock> stock = new ArrayList<Stock>();
		try {
			JSONParser parser = new JSONParser();
			JSONObject jsonObject = (JSONObject) parseStockFile(parser);
			JSONArray jsonArray = (JSONArray) jsonObject.get("stock_almacenes");
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject objeto = (JSONObject) jsonArray.get(i);
				double dec = Double.parseDouble(objeto.get("stock").toString());
                String stock_v;
                try {
                    stock_v = objeto.get("stock_v").toString();
                    stock_v = stock_v.replace(',', '.');
                } catch (Exception e) {
                    // A missing stock_v maps straight to "0" here. The empty check below still
                    // handles an empty value.
                    stock_v = "0";
                }
                if (stock_v.equals("")) {
                    stock_v = "0";
                }
                Stock stockArt;
                stockArt = new Stock(Integer.parseInt(objeto.get("id_almacen").toString()), IdArt, dec, Double.parseDouble(objeto.get("stock_minimo").toString()), Double.parseDouble(objeto.get("stock_reposicion").toString()), objeto.get("ubicacion").toString(), Double.parseDouble(stock_v));
                stock.add(stockArt);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stock;
	}

	/**
	 * Walks every format and its warehouses, stamping each row with its format name. Unlike
	 * readStock, empty stock, minimum or reposition strings become 0 instead of failing.
	 */
	public static ArrayList<Stock> readStockTyC(int IdArt) {
		ArrayList<Stock> stock = new ArrayList<Stock>();
		Stock stockAux = new Stock();
		stockAux.setIdAlmacen(0);
		stock.add(stockAux);
		try {
			JSONParser parser = new JSONParser();
			JSONObject jsonObject = (JSONObject) parseStockFile(parser);
			JSONArray jsonArray = (JSONArray) jsonObject.get("Formatos");
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject objeto = (JSONObject) jsonArray.get(i);
				JSONArray jsonArray2 = (JSONArray) objeto.get("stock_almacenes");
				for (int j = 0; j < jsonArray2.size(); j++) {
					JSONObject objeto2 = (JSONObject) jsonArray2.get(j);

					Stock stockArt = new Stock();
					stockArt.setFormato(objeto.get("Formato").toString());
					stockArt.setIdAlmacen(Integer.parseInt(objeto2.get("id_almacen").toString()));
					String dec = objeto2.get("stock").toString();
					if (!dec.equals("")) {
						stockArt.setStock(Double.parseDouble(dec));
					} else {
						stockArt.setStock(0);
					}
					dec = objeto2.get("stock_minimo").toString();
					if (!dec.equals("")) {
						stockArt.setStockMin(Double.parseDouble(dec));
					} else {
						stockArt.setStockMin(0);
					}
					dec = objeto2.get("stock_reposicion").toString();
					if (!dec.equals("")) {
						stockArt.setStockRepo(Double.parseDouble(dec));
					} else {
						stockArt.setStockRepo(0);
					}
					stockArt.setUbicacion(objeto2.get("ubicacion").toString());
					stockArt.setIdArt(IdArt);
                    // The row is added before stock_v is set. The list holds this same object, so
                    // the stock_v set below still shows in the result. If stock_v then fails to
                    // parse, the read ends but this row stays in the list.
                    if (stockArt.getStock() > 0) {
                        stock.add(stockArt);
                    }

                    try {
                        dec = objeto2.get("stock_v").toString();
                        dec = dec.replace(',', '.');
                    } catch (Exception e) {
                        dec = "";
                    }
                    if (!dec.equals("")) {
                        stockArt.setStock_v(Double.parseDouble(dec));
                    } else {
                        stockArt.setStock_v(0);
                    }


				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stock;
	}

	/**
	 * Like readStockTyC, but every row is kept whatever its stock, and no placeholder is added.
	 * Each row is added only after its stock_v is set.
	 */
	public static ArrayList<Stock> readStockTyCsinStock(int IdArt) {
		ArrayList<Stock> stock = new ArrayList<Stock>();
		try {
			JSONParser parser = new JSONParser();
			JSONObject jsonObject = (JSONObject) parseStockFile(parser);
			JSONArray jsonArray = (JSONArray) jsonObject.get("Formatos");
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject objeto = (JSONObject) jsonArray.get(i);
				JSONArray jsonArray2 = (JSONArray) objeto.get("stock_almacenes");
				for (int j = 0; j < jsonArray2.size(); j++) {
					JSONObject objeto2 = (JSONObject) jsonArray2.get(j);

					Stock stockArt = new Stock();
					stockArt.setFormato(objeto.get("Formato").toString());
					stockArt.setIdAlmacen(Integer.parseInt(objeto2.get("id_almacen").toString()));
					String dec = objeto2.get("stock").toString();
					if (!dec.equals("")) {
						stockArt.setStock(Double.parseDouble(dec));
					} else {
						stockArt.setStock(0);
					}
					dec = objeto2.get("stock_minimo").toString();
					if (!dec.equals("")) {
						stockArt.setStockMin(Double.parseDouble(dec));
					} else {
						stockArt.setStockMin(0);
					}
					dec = objeto2.get("stock_reposicion").toString();
					if (!dec.equals("")) {
						stockArt.setStockRepo(Double.parseDouble(dec));
					} else {
						stockArt.setStockRepo(0);
					}
					stockArt.setUbicacion(objeto2.get("ubicacion").toString());
					stockArt.setIdArt(IdArt);
                    try {
                        dec = objeto2.get("stock_v").toString();
                        dec = dec.replace(',', '.');
                    } catch (Exception e) {
                        dec = "0";
                    }
                    if (!dec.equals("")) {
                        stockArt.setStock_v(Double.parseDouble(dec));
                    } else {
                        stockArt.setStock_v(0);
                    }
                    stock.add(stockArt);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stock;
	}

}
