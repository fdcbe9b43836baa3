/*
 * Builds TicketNaranjito objects in two ways: from an in-app TB_Ticket and its lines, or by
 * pull-parsing an XML string that holds a ticket header, its lines and its tax rows. Both
 * conversions first empty the class-wide static lists lineasTicket and lineasImpuestos, refill
 * them, and then hand them to the new ticket. Because every call shares those lists, each
 * conversion leaves them holding only its own rows, and two conversions should not run at the same
 * time. Amounts in the XML are parsed with a French-locale NumberFormat that the helper readers
 * also use.
 */
package talnevo.com.android_xml;

import android.content.Context;

import com.example.usuario.pruebanaranjito3.TicketNaranjito;
import com.example.usuario.pruebanaranjito3.TicketNaranjito_Imp;
import com.example.usuario.pruebanaranjito3.TicketNaranjito_Lin;

import talnevo.com.MenuActivityImagenes;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;

import java.io.IOException;
import java.io.StringReader;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLnaranjito {

	/**
	 * Of these fields, TIPO_DOCUMENTO, ID_TICKET_FACTURA, IMPORTE_TOTAL and ID_TERMINAL receive
	 * the raw text of the matching tag, and each parse overwrites them.
	 */
	static String TIPO_DOCUMENTO, ID_TICKET_FACTURA, IMPORTE_TOTAL, ID_TERMINAL, EMPLEADO, MESA, FECHA, HORA;
	static String IVA, BASE_IMPONIBLE, METODO_PAGO, IMPORTE_COBRADO;
	static ArrayList<TicketNaranjito_Lin> lineasTicket = new ArrayList<TicketNaranjito_Lin>();
	static String LINEAS_TICKET;
	static ArrayList<TicketNaranjito_Imp> lineasImpuestos = new ArrayList<TicketNaranjito_Imp>();
	/**
	 * The French locale reads a comma as the decimal separator, so "12,50" parses to 12.5 while
	 * "12.50" stops at the dot and gives 12.
	 */
	static NumberFormat number = NumberFormat.getInstance(Locale.FRANCE);
	
    static String XML_TICKET_TAG = "N17";
    
    //Contexto de la aplicación
    private static final Context ctx = UtilsApp.getContext();
    //Cadena a null, ya que no se emplea espacio de nombres en los elementos y atributos.
    private static final String nameSpace = null;
    
    //Método que recoge el ticket mediante la orden a Glop
    public static TicketNaranjito recogerTicket (boolean imprimir) {
    	
    		// The whole request is delegated to UtilsConsultasGlop, which builds and returns the
    		// ticket.
    		return UtilsConsultasGlop.ordenGlop_TicketNaranjito (imprimir);
    	
    }
    
    //Método que convierte un TB_Ticket (con sus líneas) en un TicketNaranjito
    public static TicketNaranjito convertTicketToTicketNaranjito (TB_Ticket ticket, boolean imprimir) {
    	
    	TicketNaranjito ticketNaranjito = new TicketNaranjito ();
    	
    	// Empties the shared lists so that lines from an earlier conversion don't carry into this
    	// ticket.
    	borrarLineasTicketEImpuestos ();
    	
    	
    	for (int i = 0; i < ticket.getTickets_lin().size(); i++) {
    		int unidades;
    		String descripcion;
    		double precioUd, precioTotal;
    		
    		TB_Ticket_Lin ticketLin = ticket.getTickets_lin().get(i);
    		
    		// The cast truncates fractional units, but precioTotal below uses the raw quantity, so
    		// 2.5 units at 4.0 gives unidades 2 and precioTotal 10.0.
    		unidades = (int) ticketLin.getUnidades();
    		descripcion = String.valueOf(ticketLin.getDescripcion());
    		// The unit price makes a round trip through its string form to become a double.
    		precioUd = Double.parseDouble(String.valueOf(ticketLin.getImporteUd()));
    		precioTotal = ticketLin.getUnidades() * ticketLin.getImporteUd();
    		
    		lineasTicket.add(new TicketNaranjito_Lin(unidades, descripcion, precioUd, precioTotal));
    		
    	}
    	
    	ticketNaranjito.setLineasTicket(lineasTicket);
        
        // The document type is "1" when printing is requested and "2" otherwise.
        if (imprimir)
        	ticketNaranjito.setTipoDocumento("1");
        
        else ticketNaranjito.setTipoDocumento("2");
        
        
        // The total comes from calculaPrecioTotal on the source ticket, not from the lines added
        // above, and the terminal id is always "1".
        ticketNaranjito.setImporteTotal(MenuActivityImagenes.calculaPrecioTotal(ticket));
        ticketNaranjito.setIdTerminal("1");
        ticketNaranjito.setIdTicketFactura(String.valueOf(ticket.getIdTicket()));

        return ticketNaranjito;
    	
    }
    
    //Método que lee del String .xml la cabecera del TicketNaranjito, sus líneas y sus impuestos
    public static TicketNaranjito convertStringToTicket (String strXmlTicket) {
    	
    	TicketNaranjito ticketNaranjito = new TicketNaranjito ();
    	XmlPullParserFactory parserFactory;
        XmlPullParser parser;
        
        borrarLineasTicketEImpuestos ();
        
        // The reader feeds the whole XML string to the parser; namespace awareness is switched on,
        // though tags are matched only by local name.
        StringReader stringReader = new StringReader(strXmlTicket);

    	try {
    		parserFactory = XmlPullParserFactory.newInstance();
    		parserFactory.setNamespaceAware(true); 
    		parser = parserFactory.newPullParser();
    		parser.setInput(stringReader);

    		int eventType = parser.getEventType();
    		String currentTag = null;
    		while (eventType != XmlPullParser.END_DOCUMENT) {
    			String name = null;
    			switch (eventType) {
    			case XmlPullParser.START_DOCUMENT:
    				break;
    			case XmlPullParser.START_TAG:
    				name = parser.getName();
    				currentTag = name;
    				
    				// On a linea or impuesto start tag, the helper reads the element's children by
    				// a fixed number of next() steps and leaves the parser just past the last
    				// child's closing tag. The ticket is then given the same growing list again.
    				if ("linea".equalsIgnoreCase(currentTag)) {
                        TicketNaranjito_Lin lineaTkt = readLineaTicket(parser);
                        lineasTicket.add(lineaTkt);
                        ticketNaranjito.setLineasTicket(lineasTicket);
                    }
    				
    				else if ("impuesto".equalsIgnoreCase(currentTag)) {
                        TicketNaranjito_Imp lineaImp = readLineaImpuestos(parser);
                        lineasImpuestos.add(lineaImp);
                        ticketNaranjito.setImpuestos(lineasImpuestos);
                    }
    				break;

    			case XmlPullParser.TEXT:
    				break;

    			case XmlPullParser.END_TAG:
    				break;

    			case XmlPullParser.END_DOCUMENT:
    				break;
    			}

    			
    			//si estoy en un texto, se asigna según el último tag leído
    			if (eventType == XmlPullParser.TEXT) {
    				
    				//si estoy en tipo -> recoge solo el tipo
    				if ("tipo".equalsIgnoreCase(currentTag)) {
    					// Text events are matched against the most recent start tag name, because
    					// currentTag is only updated on START_TAG.
    					TIPO_DOCUMENTO = parser.getText();
    	    			ticketNaranjito.setTipoDocumento(TIPO_DOCUMENTO);
    				}
    				
    				//si estoy en numero -> recoge solo el numero
    				else if ("numero".equalsIgnoreCase(currentTag)) {
    					ID_TICKET_FACTURA = parser.getText();
    	    			ticketNaranjito.setIdTicketFactura(ID_TICKET_FACTURA);
    				}
    				
    				//si estoy en total -> recoge solo el total
    				else if ("total".equalsIgnoreCase(currentTag)) {
    					IMPORTE_TOTAL = parser.getText();
    	    			// A value that NumberFormat cannot parse throws ParseException, which ends
    	    			// the whole loop. The ticket is then returned with only the fields read so
    	    			// far.
    	    			ticketNaranjito.setImporteTotal(number.parse(IMPORTE_TOTAL).doubleValue());
    				}
    	    		
    	    		//si estoy en terminal -> recoge solo el terminal
    				else if ("terminal".equalsIgnoreCase(currentTag)) {
    					ID_TERMINAL = parser.getText();
    	    			ticketNaranjito.setIdTerminal(ID_TERMINAL);
    				}
    				
    			}
    			
    			eventType = parser.next();
    		}

    	} catch (XmlPullParserException e) {
    		// Any parser or parse failure is only printed, so the caller gets a partly filled
    		// ticket rather than an exception.
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (ParseException e) {
			e.printStackTrace();
		}

    	return ticketNaranjito;
    }

    //Este método es como si instrumentalizara el contenido del lineastickets pero para cada línea, de forma que nos devuelva un objeto LineaTicket
    //que sería cada línea nueva que me encuentro
    private static TicketNaranjito_Lin readLineaTicket (XmlPullParser parser) {

    	// The reader starts on the linea start tag and expects four child elements with no
    	// whitespace or other nodes between them: units, article, unit price and line total. Two
    	// next() calls reach the first child's text, and each further three calls (end tag, next
    	// start tag, text) reach the next child's text. Child names are not checked, only their
    	// order.
    	TicketNaranjito_Lin lineaTkt = new TicketNaranjito_Lin(0, "", 0, 0);
    	
    	try {
    		hacerNext(2, parser);
			
			lineaTkt.setUnidades(Integer.parseInt(parser.getText()));
			
			hacerNext(3, parser);
			lineaTkt.setArticulo(parser.getText());
			hacerNext(3, parser);
			lineaTkt.setPrecioUnitario(number.parse(parser.getText()).doubleValue());
			hacerNext(3, parser);
			// When the last child has no text, getText() is null and the line total is set to 6969
			// instead of being parsed.
			lineaTkt.setPrecioTotal(parser.getText() == null ? 6969 : number.parse(parser.getText()).doubleValue());
			
			// Moves past the last child's end tag so the caller's next() continues from the linea
			// closing tag.
			parser.next();
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	
    	// On any exception the line is returned with the defaults 0, "", 0, 0 for every field not
    	// yet reached.
    	return lineaTkt;
    	 
    }

    //Lee una línea de impuestos (porcentaje, valor y base imponible) avanzando el parser
    private static TicketNaranjito_Imp readLineaImpuestos (XmlPullParser parser) {
    	
    	// Uses the same fixed stepping as readLineaTicket, with three children in order:
    	// percentage, tax amount and taxable base. All three are parsed with the French-locale
    	// format.
    	TicketNaranjito_Imp lineaImp = new TicketNaranjito_Imp (0,0,0);
    	
    	try {
    		hacerNext(2, parser);
			
			lineaImp.setIva(number.parse(parser.getText()).doubleValue());
			
			hacerNext(3, parser);
			lineaImp.setTotalImpuesto(number.parse(parser.getText()).doubleValue());
			hacerNext(3, parser);
			lineaImp.setBaseImponible(number.parse(parser.getText()).doubleValue());
			parser.next();
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	
    	return lineaImp;

	}

  //**********************************CODIGO SOLO PARA PRUEBAS***************************************

  //Método similar al anterior, pese que es para que en cada linea de ticket del xml podamos hacer diferentes opciones según el tag
	private static TicketNaranjito_Lin readLineaTicket2 (XmlPullParser parser) {

    	// The loop repeats until a nonzero line total has been stored or the parser throws, so a
    	// line whose total is 0.0 keeps the loop reading further events.
    	double totalLinea = 0.0;
    	TicketNaranjito_Lin lineaTkt = new TicketNaranjito_Lin(0, "", 0, 0);
    	
    	while (totalLinea == 0.0) {
        	
        	try {
        		String name = parser.getName();
        		if (parser.getEventType() == XmlPullParser.START_TAG) {
        			if (parser.getEventType() != XmlPullParser.TEXT) {
        				parser.getText();
        			}
        			
        			else if (parser.getEventType() != XmlPullParser.END_TAG) {

                        if ("uds".equalsIgnoreCase(name)) {
            				lineaTkt.setUnidades(Integer.parseInt(parser.getText()));
            			}
            			else if ("articulo".equalsIgnoreCase(name)) {
            				lineaTkt.setArticulo(parser.getText());
            			}
            			else if ("importe".equalsIgnoreCase(name)) {
            				lineaTkt.setPrecioUnitario(Double.parseDouble(parser.getText()));
            			}

            			else if ("totalLinea".equalsIgnoreCase(name)) {
            				totalLinea = Double.parseDouble(parser.getText());
            				lineaTkt.setPrecioTotal(totalLinea);
            			}
        			}
        		}        		        			
    			parser.next();
    		} catch (XmlPullParserException e) {
    			e.printStackTrace();
    			break;
    		} catch (IOException e) {
    			e.printStackTrace();
    			break;
    		}
		}

    	return lineaTkt;
    	 
    }

  //Lee una línea de impuestos buscando cada tag por su nombre
    private static TicketNaranjito_Imp readLineaImpuestos2 (XmlPullParser parser) {
    	
    	TicketNaranjito_Imp lineaImp = new TicketNaranjito_Imp (0,0,0);
    	
    	try {
    		// require throws unless the parser sits on an impuesto start tag. The loop then runs
    		// until the first end tag it meets and looks only at start tags by name.
    		parser.require(XmlPullParser.START_TAG, nameSpace, "impuesto");
    		while (parser.next() != XmlPullParser.END_TAG) {
    			if (parser.getEventType() != XmlPullParser.START_TAG) {
    				continue;
    			}
    			String name = parser.getName();
    			if ("porcentaje".equalsIgnoreCase(name)) {
    				lineaImp.setIva(Double.parseDouble(parser.getText()));
    			}
    			else if ("valor".equalsIgnoreCase(name)) {
    				lineaImp.setTotalImpuesto(Double.parseDouble(parser.getText()));
    			}
    			else if ("baseImponible".equalsIgnoreCase(name)) {
    				lineaImp.setBaseImponible(Double.parseDouble(parser.getText()));
    			}
    		}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	return lineaImp;

	}
   
  //**********************************CODIGO SOLO PARA PRUEBAS***************************************

    //Avanza el parser las veces indicadas, parando si ocurre un error
    public static void hacerNext (int veces, XmlPullParser parser) {
		// Stops early on the first exception, leaving the parser wherever it failed, so a caller
		// that then reads getText() reads from that position.
		int i;
		
		for (i = 0; i < veces; i++) {
			try {
				parser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
	}
    
    /**
     * Called at the start of both conversions, so the shared lists hold only the rows of the
     * ticket currently being built.
     */
    public static void borrarLineasTicketEImpuestos () {
    	lineasTicket.clear();
    	lineasImpuestos.clear();
    }
    
  }
