package backoffice;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the back-office program on the PC (the TPV) that the app talks to outside demo mode.
 * It listens on a TCP port of this machine: one request line per connection ([ORD=NN]params or
 * [GET_XML=NN]arg), one reply line on the same connection. It holds the restaurant's data (loaded
 * from the app's bundled demo files, res/raw and res/xml), each table's state and lock, the tickets
 * and parked notes the app sends, charges, payment links, customers and stock; also from that folder
 * (raw/) its own data: customers, allergens (with their pictures), warehouses, each article's stock,
 * the licence holder's data and the till (open or not, and which terminals may change prices). The terminal's old
 * channel (SocketClient on a kept connection, replies read by SocketServerAsyncTask) gets its replies
 * pushed, '$'-terminated, to the terminal's address and write port (PUERTO_ESCRITURA), when known.
 * Start: java -cp target/classes backoffice.BackOffice PORT [RES_FOLDER] [TERMINAL_WRITE_PORT]
 */
public class BackOffice {

	static final String XML = "<?xml version=\"1.0\"?>";
	/** Documents that only the terminal's old channel asks for. */
	static final List<String> SOLO_CANAL_ANTIGUO = Arrays.asList("04", "05", "06", "07", "08", "11", "20", "23", "25", "28", "29", "30", "31", "32");

	final Map<String, List<Map<String, String>>> datos = new HashMap<>();
	final Map<Integer, Mesa> mesas = new LinkedHashMap<>();
	final Map<Integer, Element> tickets = new LinkedHashMap<>();   // id ticket -> <TI>
	final Map<Integer, String> bloqueoNotas = new HashMap<>();
	final Map<String, String> enlaces = new HashMap<>();           // id -> PENDIENTE/PAGADO/ANULADO
	final Map<Integer, Float> stock = new HashMap<>();
	final Map<String, List<String>> imagenes = new HashMap<>();   // id artículo -> enlaces de sus imágenes
	final List<Map<String, String>> clientes = new ArrayList<>();
	final List<String> propinas = new ArrayList<>();
	final Map<String, String> terminales = new HashMap<>();        // ip -> "nombre;mac;modo"
	final Map<String, String> parciales = new HashMap<>();         // id enlace de un cobro parcial -> su JSON
	final File res;
	final String licencia;
	final Element caja;
	int siguienteTicket = 1, siguienteDocumento = 1, siguienteParcial = 1;
	private final int puertoTerminal;
	private ServerSocket servidor;
	private final Map<String, Socket> canales = new HashMap<>();
	private final List<Socket> abiertos = new ArrayList<>();

	static class Mesa {
		int id, salon, numero, comensales;
		String bloqueo, fecha = "";
		Integer ticket;
		boolean cobrando;
	}

	public BackOffice(File res, int puertoTerminal) throws Exception {
		this.puertoTerminal = puertoTerminal;
		this.res = res;
		for (String f : new String[]{"salones", "mesas", "empleados", "fam_tpv", "art_tpv", "art_format", "art_extra", "art_com", "art_auto", "fpago", "grup_cocina", "fotos", "fotosfam", "idiomas", "grup_menu", "clientes", "alergenos", "almacenes", "stock"}) {
			datos.put(f, elementos(lee(new File(res, "raw/" + f + ".xml")).getDocumentElement()));
		}
		datos.put("composicion_menu", elementos(lee(new File(res, "xml/composicion_menu.xml")).getDocumentElement()));
		for (Map<String, String> m : datos.get("mesas")) {
			Mesa mesa = new Mesa();
			mesa.id = entero(m.get("ID"));
			mesa.salon = entero(m.get("SS"));
			mesa.numero = entero(m.get("NM"));
			mesas.put(mesa.id, mesa);
		}
		for (File f : new File(res, "raw").listFiles()) {
			if (f.getName().startsWith("ticket_")) {
				Element ti = lee(f).getDocumentElement();
				Element t = cabecera(ti);
				int id = entero(t.getAttribute("IT"));
				tickets.put(id, ti);
				siguienteTicket = Math.max(siguienteTicket, id + 1);
				Mesa m = mesas.get(entero(t.getAttribute("IM")));
				if (m != null) {
					m.ticket = id;
					m.comensales = entero(t.getAttribute("CO"));
					m.fecha = fecha();
				}
			}
		}
		for (Map<String, String> a : datos.get("stock")) {
			stock.put(entero(a.get("IA")), decimal(a.get("STOCK")));
		}
		clientes.addAll(datos.get("clientes"));
		licencia = new String(lectura(new File(res, "raw/licencia.txt")), StandardCharsets.UTF_8).trim();
		caja = lee(new File(res, "raw/caja.xml")).getDocumentElement();
		datos.put("caja", elementos(caja));
	}

	public static void main(String[] args) throws Exception {
		BackOffice bo = new BackOffice(new File(args.length > 1 ? args[1] : "src/main/res"), args.length > 2 ? Integer.parseInt(args[2]) : 0);
		System.out.println("Back office escuchando en el puerto " + bo.arranca(Integer.parseInt(args[0])));
		Thread.currentThread().join();
	}

	/** Starts listening on the given port (0 = a free one) of this machine; returns the port. */
	public int arranca(int puerto) throws IOException {
		servidor = new ServerSocket(puerto, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!servidor.isClosed()) {
				try {
					Socket s = servidor.accept();
					synchronized (abiertos) { abiertos.add(s); }
					Thread h = new Thread(() -> atiende(s), "backoffice-conexion");
					h.setDaemon(true);
					h.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "backoffice");
		t.setDaemon(true);
		t.start();
		return servidor.getLocalPort();
	}

	public void para() {
		try {
			servidor.close();
		} catch (IOException ignored) {
		}
		synchronized (abiertos) {
			for (Socket s : abiertos) cierra(s);
			abiertos.clear();
		}
		synchronized (canales) {
			for (Socket s : canales.values()) cierra(s);
			canales.clear();
		}
	}

	private void atiende(Socket s) {
		String ip = s.getInetAddress().getHostAddress();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			 PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true)) {
			String linea;
			int n = 0;
			while ((linea = in.readLine()) != null) {
				String respuesta = responde(linea, ip);
				out.println(respuesta);
				n++;
				if (n > 1 || (linea.startsWith("[GET_XML=") && linea.length() >= 12 && SOLO_CANAL_ANTIGUO.contains(linea.substring(9, 11)))) {
					empujaAlTerminal(ip, respuesta);
				}
			}
		} catch (IOException ignored) {
		} finally {
			cierra(s);
		}
	}

	/** The old channel: replies go to the terminal's own listening socket, '$'-terminated. */
	private void empujaAlTerminal(String ip, String respuesta) {
		if (puertoTerminal <= 0) return;
		synchronized (canales) {
			for (int intento = 0; intento < 2; intento++) {
				try {
					Socket c = canales.get(ip);
					if (c == null || c.isClosed()) {
						c = new Socket(ip, puertoTerminal);
						canales.put(ip, c);
					}
					c.getOutputStream().write((respuesta + "$\n").getBytes(StandardCharsets.UTF_8));
					c.getOutputStream().flush();
					return;
				} catch (IOException e) {
					cierra(canales.remove(ip));
				}
			}
		}
	}

	/** One request line in, one reply line out. */
	public synchronized String responde(String linea, String terminal) {
		try {
			if (linea.startsWith("[ORD=") && linea.length() >= 8) {
				return orden(linea.substring(5, 7), linea.substring(8), terminal);
			}
			if (linea.startsWith("[GET_XML=") && linea.length() >= 12) {
				return documento(linea.substring(9, 11), linea.substring(12));
			}
		} catch (RuntimeException e) {
			return "ko";
		}
		return "ko";
	}

	// ------------------------------------------------------------------ orders

	private String orden(String nn, String p, String terminal) {
		String[] partes = p.split("\\|", 2);
		String[] a = partes[0].split(",");
		switch (nn) {
			case "00":
				terminales.put(terminal, p);
				return conecta(terminal);
			case "01":
			case "31": {
				Mesa m = mesa(entero(p));
				if (m.bloqueo != null && !m.bloqueo.equals(terminal)) return "[G_RESP=01]";
				if (m.cobrando) return "[G_RESP=14]";
				m.bloqueo = terminal;
				if (m.ticket == null) return "[G_RESP=02]";
				return "[G_RESP=03]" + XML + escribe(tickets.get(m.ticket)) + ";" + m.fecha;
			}
			case "02":
			case "03":
			case "16":
			case "18":
				return aparca(p, terminal, nn.equals("16") || nn.equals("18"));
			case "04":
			case "19": {
				Element ti = ticket(a[0]);
				if (!empleado(nn.equals("19") ? a[1] : null)) return "[G_RESP=06]";
				for (Element tl : lineas(ti)) {
					if (nn.equals("19") || tl.getAttribute("IG").equals(a[1])) tl.setAttribute("IC", "1");
				}
				return "[G_RESP=00]";
			}
			case "05":
			case "20": {
				Element ti = ticket(a[0]);
				if (!empleado(a[1])) return "[G_RESP=06]";
				cierraTicket(entero(a[0]));
				return "[G_RESP=00]";
			}
			case "06":
			case "21": {
				cabecera(ticket(a[0])).setAttribute("JIMP", "1");
				return nn.equals("06") && "1".equals(a[2]) ? paraImpresora(ticket(a[0]), "1", a[0]) : "[G_RESP=00]";
			}
			case "07":
			case "22": {
				// 07: ticket,idFP,descFP,idEmp,idSalon,idTerminal,0,host,port ; 22: ticket,idFP,descFP,idEmp,host,0|1
				Element ti = ticket(a[0]);
				if (busca("fpago", "ID", a[1]) == null) return "ko";
				if (!empleado(a[3])) return "[G_RESP=06]";
				Integer idTicket = entero(a[0]);
				if (enlaces.containsKey(a[0]) && "PENDIENTE".equals(enlaces.get(a[0]))) return "[G_RESP=14]";
				cobra(idTicket, ti);
				String documento = String.valueOf(siguienteDocumento++);
				return "1".equals(a[5]) ? paraImpresora(ti, "2", documento) : documento;
			}
			case "08": {
				// ticket,idMesaOrigen,idMesaDestino,idSalonOrigen,idSalonDestino
				Element ti = ticket(a[0]);
				Mesa origen = mesa(entero(a[1])), destino = mesa(entero(a[2]));
				if (destino.bloqueo != null && !destino.bloqueo.equals(terminal)) return "[G_RESP=01]";
				if (destino.ticket == null) {
					destino.ticket = entero(a[0]);
					cabecera(ti).setAttribute("IM", a[2]);
					cabecera(ti).setAttribute("SS", a[4]);
					destino.comensales = origen.comensales;
				} else {
					for (Element ai : articulos(ti)) anyade(tickets.get(destino.ticket), ai);
					tickets.remove(entero(a[0]));
				}
				destino.fecha = fecha();
				destino.bloqueo = null;
				libera(origen);
				return "[G_RESP=00]";
			}
			case "09": {
				// ticket,idLinea,idMesaDestino,idSalonDestino,idEmpleado,udsAMover,udsTotales
				Mesa destino = mesa(entero(a[2]));
				Element ti = tickets.get(entero(a[0]));
				if (ti == null || lineaONull(ti, entero(a[1])) == null) {
					// a dish of a menu line (<MI>) moved with its menu line: it must be on the destination table
					platoDeMenu(tickets.get(destino.ticket), entero(a[1]));
					return empleado(a[4]) ? "[G_RESP=00]" : "[G_RESP=06]";
				}
				Element tl = linea(ti, entero(a[1]));
				if (!empleado(a[4])) return "[G_RESP=06]";
				float mover = decimal(a[5]), total = decimal(tl.getAttribute("U"));
				if (mover <= 0 || mover > total) return "ko";
				if (destino.bloqueo != null && !destino.bloqueo.equals(terminal)) return "[G_RESP=01]";
				Element ai = (Element) tl.getParentNode().cloneNode(true);
				((Element) ai.getElementsByTagName("TL").item(0)).setAttribute("U", numero(mover));
				if (mover == total) ti.removeChild(tl.getParentNode()); else tl.setAttribute("U", numero(total - mover));
				if (mover < total) importes(tl);
				if (destino.ticket == null) {
					Element nuevo = nuevoTicket(destino, a[3], "1");
					anyade(nuevo, ai);
				} else {
					anyade(tickets.get(destino.ticket), ai);
				}
				destino.fecha = fecha();
				Mesa origen = mesaDe(entero(a[0]));
				if (origen != null) origen.fecha = fecha();
				if (lineas(ti).isEmpty()) cierraTicket(entero(a[0]));
				return "[G_RESP=00]";
			}
			case "10": {
				Mesa m = mesa(entero(p));
				m.bloqueo = null;
				return "[G_RESP=00]";
			}
			case "12": {
				// idLinea,unidades,idEmpleado|fecha-idMesa ; idLinea is a ticket line (<TL>) or a dish of a menu line (<MI>)
				if (!empleado(a[2])) return "[G_RESP=06]";
				Mesa m = mesa(entero(partes[1].substring(partes[1].lastIndexOf('-') + 1)));
				Element ti = tickets.get(m.ticket);
				Element tl = lineaONull(ti, entero(a[0]));
				Element plato = tl == null ? platoDeMenu(ti, entero(a[0])) : null;
				float quedan = decimal((tl != null ? tl : plato).getAttribute("U")) - decimal(a[1]);
				if (quedan > 0) (tl != null ? tl : plato).setAttribute("U", numero(quedan));
				else if (plato != null) plato.getParentNode().removeChild(plato);
				else ti.removeChild(tl.getParentNode());
				if (quedan > 0 && tl != null) importes(tl);
				if (lineas(ti).isEmpty()) cierraTicket(m.ticket);
				m.fecha = fecha();
				return "[G_RESP=00]";
			}
			case "13": {
				// idLinea,idGrupoCocina[|fecha-idMesa]
				if (busca("grup_cocina", "ID", a[1]) == null) return "ko";
				for (Element ti : tickets.values()) {
					Mesa m = mesaDe(entero(cabecera(ti).getAttribute("IT")));
					if (partes.length > 1 && (m == null || m.id != entero(partes[1].substring(partes[1].lastIndexOf('-') + 1)))) continue;
					for (Element tl : lineas(ti)) {
						if (tl.getAttribute("IL").equals(a[0])) {
							tl.setAttribute("IG", a[1]);
							return "[G_RESP=00]";
						}
					}
				}
				return "ko";
			}
			case "15": {
				// idCliente,descuento,idTicket
				if (buscaCliente(a[0]) == null) return "ko";
				cabecera(ticket(a[2])).setAttribute("CL", a[0]);
				return "[G_RESP=00]";
			}
			case "17": {
				Element ti = tickets.get(entero(p));
				if (ti == null || mesaDe(entero(p)) != null) return "[G_RESP=13]";
				String b = bloqueoNotas.get(entero(p));
				if (b != null && !b.equals(terminal)) return "[G_RESP=11]";
				bloqueoNotas.put(entero(p), terminal);
				return "[G_RESP=03]" + XML + escribe(ti);
			}
			case "23": {
				cabecera(ticket(a[0])).setAttribute("CO", a[1]);
				Mesa m = mesaDe(entero(a[0]));
				if (m != null) m.comensales = entero(a[1]);
				return "[G_RESP=00]";
			}
			case "24":
				return "[G_RESP=00]";
			case "25": {
				ticket(p);
				enlaces.put(p, "PENDIENTE");
				Mesa m = mesaDe(entero(p));
				if (m != null) m.cobrando = true;
				return "https://" + servidor.getInetAddress().getHostAddress() + ":" + servidor.getLocalPort() + "/pago/" + p;
			}
			case "27": {
				// idTicket;idFP;idEmpleado;json
				String[] b = p.split(";", 4);
				ticket(b[0]);
				Map<String, String> fp = busca("fpago", "ID", b[1]);
				if (fp == null) return "ko";
				if (!empleado(b[2])) return "[G_RESP=06]";
				String id = b[0] + "-" + siguienteParcial++;
				enlaces.put(id, "PENDIENTE");
				parciales.put(id, b[3]);
				// Payment-link method (SPY="1"): the customer pays the link; any other method is charged now
				if ("1".equals(fp.get("SPY"))) return "https://" + servidor.getInetAddress().getHostAddress() + ":" + servidor.getLocalPort() + "/pago/" + id + ";" + id;
				pagaEnlace(id);
				return "OK;" + id;
			}
			case "26":
			case "30": {
				String estado = enlaces.get(p);
				if (estado == null) return "ko";
				return estado.equals("PAGADO") ? "[G_RESP=00]" : "[G_RESP=15]";
			}
			case "28":
			case "29": {
				if (!"PENDIENTE".equals(enlaces.get(p))) return "ko";
				enlaces.put(p, "ANULADO");
				Mesa m = mesaDe(entero(p.split("-")[0]));
				if (m != null) m.cobrando = false;
				return "[G_RESP=00]";
			}
			case "32":
				if (!p.contains("\"fpago\"")) return "ko";
				propinas.add(p);
				return "[G_RESP=00]";
			default:
				return "ko";
		}
	}

	/** A stock count entered on the PC (what the warehouse staff would do there). */
	public synchronized void cuentaStock(int idArticulo, float unidades) {
		stock.put(idArticulo, unidades);
	}

	/** An image or video linked to an article on the PC (shown with its details). */
	public synchronized void enlazaImagen(int idArticulo, String url) {
		imagenes.computeIfAbsent("" + idArticulo, k -> new ArrayList<>()).add(url);
	}

	/** The customer paid the link (what the payment page would report to the back office). */
	public synchronized boolean pagaEnlace(String id) {
		if (!"PENDIENTE".equals(enlaces.get(id))) return false;
		enlaces.put(id, "PAGADO");
		Integer idTicket = entero(id.split("-")[0]);
		if (!id.contains("-") && tickets.containsKey(idTicket)) {
			cobra(idTicket, tickets.get(idTicket));
			siguienteDocumento++;
		}
		if (id.contains("-") && tickets.containsKey(idTicket)) {
			cobraParcial(idTicket, parciales.get(id));
			siguienteDocumento++;
		}
		return true;
	}

	/** A partial charge: the units of each line its JSON names (a menu's dishes go with their menu line) leave the ticket. */
	private void cobraParcial(Integer idTicket, String json) {
		Element ti = tickets.get(idTicket);
		for (String objeto : json.split("\\{")) {
			if (objeto.contains("\"detail_type_product\": \"2\"")) continue;
			Matcher il = Pattern.compile("\"id_lin_ticket\": \"(-?\\d+)\"").matcher(objeto), ud = Pattern.compile("\"ud_item\": \"([^\"]*)\"").matcher(objeto);
			if (!il.find() || !ud.find()) continue;
			Element tl = lineaONull(ti, entero(il.group(1)));
			if (tl == null) continue;
			float unidades = Math.min(decimal(ud.group(1)), decimal(tl.getAttribute("U")));
			int ia = entero(tl.getAttribute("IA"));
			if (stock.containsKey(ia)) stock.put(ia, stock.get(ia) - unidades);
			float quedan = decimal(tl.getAttribute("U")) - unidades;
			if (quedan > 0) {
				tl.setAttribute("U", numero(quedan));
				importes(tl);
			} else {
				ti.removeChild(tl.getParentNode());
			}
		}
		if (lineas(ti).isEmpty()) cierraTicket(idTicket);
	}

	/** The connect reply: the till open or not ([G_RESP=05]), then whether this terminal may change prices. */
	private String conecta(String terminal) {
		if (!"1".equals(caja.getAttribute("ABIERTA"))) return "[G_RESP=05]";
		String precio = caja.getAttribute("PRECIO");
		for (Map<String, String> t : datos.get("caja")) if (terminal.equals(t.get("IP"))) precio = t.get("PRECIO");
		return "[G_RESP=00]" + precio;
	}

	/** With the device flag (1) the PC hands the ticket to the terminal's own printer: tipo 1 pre-ticket, 2 charged document. */
	private static String paraImpresora(Element ti, String tipo, String numero) {
		StringBuilder lineas = new StringBuilder();
		Map<String, float[]> impuestos = new LinkedHashMap<>();   // % -> {cuota, base}
		float total = 0;
		for (Element tl : lineas(ti)) {
			lineas.append("<linea><unidades>").append((int) decimal(tl.getAttribute("U"))).append("</unidades><articulo>")
					.append(tl.getAttribute("D").replace("&", "&amp;").replace("<", "&lt;")).append("</articulo><precio>").append(tl.getAttribute("IU"))
					.append("</precio><total>").append(tl.getAttribute("IB")).append("</total></linea>");
			float[] i = impuestos.computeIfAbsent(tl.getAttribute("PORCIVA"), k -> new float[2]);
			i[0] += decimal(tl.getAttribute("IMPIVA"));
			i[1] += decimal(tl.getAttribute("BIMPONIBLE"));
			total += decimal(tl.getAttribute("IB"));
		}
		for (Map.Entry<String, float[]> i : impuestos.entrySet())
			lineas.append("<impuesto><iva>").append(i.getKey()).append("</iva><cuota>").append(numero(i.getValue()[0]))
					.append("</cuota><base>").append(numero(i.getValue()[1])).append("</base></impuesto>");
		return XML + "<ticket><tipo>" + tipo + "</tipo><numero>" + numero + "</numero><total>" + numero(total) + "</total><terminal>1</terminal>" + lineas + "</ticket>";
	}

	private String aparca(String xml, String terminal, boolean esNota) {
		Element recibido;
		try {
			recibido = lee(xml.getBytes(StandardCharsets.UTF_8)).getDocumentElement();
		} catch (Exception e) {
			return "ko";
		}
		Element t = cabecera(recibido);
		int idTicket = entero(t.getAttribute("IT"));
		Element ti = tickets.get(idTicket);
		Mesa m = esNota ? null : mesa(entero(t.getAttribute("IM")));
		if (m != null && m.bloqueo != null && !m.bloqueo.equals(terminal)) return "[G_RESP=10]";
		if (ti == null && m != null && m.ticket != null) ti = tickets.get(m.ticket);
		if (ti == null) {
			ti = nuevoTicket(m, t.getAttribute("SS"), t.getAttribute("CO"));
		}
		Element cab = cabecera(ti);
		for (String at : new String[]{"CO", "CC", "CL", "ALI", "SS", "IO"}) {
			if (t.hasAttribute(at)) cab.setAttribute(at, t.getAttribute(at));
		}
		Map<String, String> nuevos = new HashMap<>();
		for (Element ai : articulos(recibido)) {
			Element tl = (Element) ai.getElementsByTagName("TL").item(0);
			int il = entero(tl.getAttribute("IL"));
			Element existente = il >= 0 ? lineaONull(ti, il) : null;
			if (existente != null) {
				ti.removeChild(existente.getParentNode());
			} else {
				String nuevo = String.valueOf(siguienteLinea(ti));
				nuevos.put(tl.getAttribute("IL"), nuevo);
				tl.setAttribute("IL", nuevo);
			}
			if (nuevos.containsKey(tl.getAttribute("PL"))) tl.setAttribute("PL", nuevos.get(tl.getAttribute("PL")));
			anyade(ti, ai);
		}
		if (m != null) {
			m.bloqueo = null;
			m.fecha = fecha();
			m.comensales = entero(cab.getAttribute("CO"));
		} else {
			bloqueoNotas.remove(entero(cab.getAttribute("IT")));
		}
		return "[G_RESP=00]";
	}

	private Element nuevoTicket(Mesa m, String salon, String comensales) {
		Document d = lee("<TI><C><T/></C></TI>".getBytes(StandardCharsets.UTF_8));
		Element ti = d.getDocumentElement();
		Element t = cabecera(ti);
		int id = siguienteTicket++;
		t.setAttribute("CO", comensales == null || comensales.isEmpty() ? "1" : comensales);
		t.setAttribute("F", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date()));
		t.setAttribute("CC", "0");
		t.setAttribute("CL", "");
		t.setAttribute("IM", m == null ? "0" : String.valueOf(m.id));
		t.setAttribute("SS", m == null ? (salon == null ? "0" : salon) : String.valueOf(m.salon));
		t.setAttribute("IT", String.valueOf(id));
		t.setAttribute("IO", "0");
		t.setAttribute("JIMP", "0");
		tickets.put(id, ti);
		if (m != null) m.ticket = id;
		return ti;
	}

	/** Adds a line (<AI>) to a ticket, completing what the app's reader needs. */
	private void anyade(Element ti, Element ai) {
		Element copia = (Element) ti.getOwnerDocument().importNode(ai, true);
		Element tl = (Element) copia.getElementsByTagName("TL").item(0);
		if (lineaONull(ti, entero(tl.getAttribute("IL"))) != null || entero(tl.getAttribute("IL")) < 0) {
			tl.setAttribute("IL", String.valueOf(siguienteLinea(ti)));
		}
		float u = decimal(tl.getAttribute("U")), iu = decimal(tl.getAttribute("IU"));
		tl.setAttribute("U", numero(u));
		tl.setAttribute("UO", String.valueOf((int) decimal(tl.hasAttribute("UO") ? tl.getAttribute("UO") : tl.getAttribute("U"))));
		tl.setAttribute("IU", numero(iu));
		importes(tl);
		if (!tl.hasAttribute("E")) tl.setAttribute("E", "0");
		if (!tl.hasAttribute("IE")) tl.setAttribute("IE", "0");
		if (!tl.hasAttribute("DC")) tl.setAttribute("DC", tl.getAttribute("D"));
		ti.appendChild(copia);
		// a menu's new dishes (<MI IL="-1">) get a line id of their own, so a dish sent can be cancelled ([ORD=12])
		NodeList platos = copia.getElementsByTagName("MI");
		for (int i = 0; i < platos.getLength(); i++) {
			if (entero(((Element) platos.item(i)).getAttribute("IL")) < 0) ((Element) platos.item(i)).setAttribute("IL", String.valueOf(siguienteLinea(ti)));
		}
	}

	/** A line's amounts from its units and unit price (its extras are lines of their own, PL). */
	private static void importes(Element tl) {
		float importe = decimal(tl.getAttribute("U")) * decimal(tl.getAttribute("IU"));
		float iva = importe - importe / 1.10f;
		tl.setAttribute("IB", numero(importe));
		tl.setAttribute("PORCIVA", "10");
		tl.setAttribute("IMPIVA", numero(iva));
		tl.setAttribute("BIMPONIBLE", numero(importe - iva));
	}

	private void cobra(Integer idTicket, Element ti) {
		for (Element tl : lineas(ti)) {
			int ia = entero(tl.getAttribute("IA"));
			if (stock.containsKey(ia)) stock.put(ia, stock.get(ia) - decimal(tl.getAttribute("U")));
		}
		String cl = cabecera(ti).getAttribute("CL");
		Map<String, String> cliente = buscaCliente(cl);
		if (cliente != null) cliente.put("AD", String.valueOf(entero(cliente.get("AD")) + 1));
		cierraTicket(idTicket);
	}

	private void cierraTicket(Integer idTicket) {
		tickets.remove(idTicket);
		bloqueoNotas.remove(idTicket);
		Mesa m = mesaDe(idTicket);
		if (m != null) libera(m);
	}

	private void libera(Mesa m) {
		m.ticket = null;
		m.bloqueo = null;
		m.cobrando = false;
		m.comensales = 0;
		m.fecha = fecha();
	}

	// ------------------------------------------------------------------ documents

	private String documento(String nn, String arg) {
		switch (nn) {
			case "01": return lista("B1", "N1", filtra("art_format", "IA", arg));
			case "02": return lista("B2", "N2", filtra("art_tpv", "FV", arg));
			case "12": return lista("B2", "N2", filtra("art_tpv", "ID", arg));
			case "03": {
				String[] a = arg.split(",", 2);
				List<Map<String, String>> grupo = new ArrayList<>();
				for (Map<String, String> n : filtra("composicion_menu", "AM", a[0])) {
					if (n.get("TG").equalsIgnoreCase(a[1])) grupo.add(n);
				}
				return lista("B3", "N3", grupo);
			}
			case "04": return lista("B4", "N4", datos.get("empleados"));
			case "05": return lista("B5", "N5", datos.get("fam_tpv"));
			case "06": return lista("B6", "N6", datos.get("fpago"));
			case "07": return lista("B7", "N7", datos.get("grup_menu"));
			case "08": return lista("B8", "N8", datos.get("salones"));
			case "09": return lista("B9", "N2", filtra("art_extra", "IA", arg));
			case "10": return lista("B10", "N10", filtra("art_com", "IA", arg));
			case "11": return lista("B11", "N11", datos.get("grup_cocina"));
			case "20":
			case "22": {
				List<Map<String, String>> ocupadas = new ArrayList<>();
				for (Mesa m : mesas.values()) {
					if (m.ticket == null) continue;
					Element ti = tickets.get(m.ticket);
					float total = 0;
					for (Element tl : lineas(ti)) total += decimal(tl.getAttribute("IB"));
					Map<String, String> n = new LinkedHashMap<>();
					n.put("ID", String.valueOf(m.id));
					n.put("ST", "1".equals(cabecera(ti).getAttribute("JIMP")) ? "X" : "O");
					n.put("TA", String.valueOf(m.ticket));
					n.put("CO", String.valueOf(m.comensales));
					n.put("I", numero(total));
					ocupadas.add(n);
				}
				return lista(nn.equals("20") ? "mesasestado" : "B13", "N13", ocupadas);
			}
			case "23": return lista("B14", "N13", datos.get("mesas"));
			case "24": return lista("B5", "N5", filtra("fam_tpv", "FP", arg));
			case "25": return lista("B16", "N16", datos.get("art_auto"));
			case "26": return lista("B17", "N17", datos.get("fotos")) + "$";
			case "27": return lista("B18", "N18", datos.get("fotosfam")) + "$";
			case "28": return lista("B19", "N19", datos.get("idiomas"));
			case "29": {
				Map<String, String> art = busca("art_tpv", "ID", arg.split(",")[0]);
				return art == null ? "##&" : "<html><body><p>" + art.get("D") + "</p></body></html>|" + art.get("DC") + "&";
			}
			case "30": return XML + "<imagenes></imagenes>";
			case "31": return "<B31>;" + licencia;
			case "33": {
				StringBuilder sb = new StringBuilder(XML + "<B22>");
				for (Map<String, String> c : clientes) {
					sb.append(elemento("N22", c));
				}
				return sb.append("</B22>").toString();
			}
			case "34": {
				List<Map<String, String>> alergenos = new ArrayList<>();
				for (Map<String, String> a : datos.get("alergenos")) {
					Map<String, String> con = new LinkedHashMap<>(a);
					con.put("SRC", a.get("SRC").isEmpty() ? "" : Base64.getEncoder().encodeToString(lectura(new File(res, "raw/" + a.get("SRC")))));
					alergenos.add(con);
				}
				return json(alergenos);
			}
			case "35": return json(datos.get("almacenes"));
			case "36":
			case "37": {
				Float s = stock.get(entero(arg));
				Map<String, String> st = busca("stock", "IA", arg);
				if (s == null || st == null) return "ko";
				String almacen = "{\"id_almacen\":" + st.get("ALMACEN") + ",\"stock\":\"" + String.format(Locale.US, "%.2f", s) + "\",\"stock_minimo\":\"" + st.get("STOCK_MINIMO") + "\",\"stock_reposicion\":\"0\",\"ubicacion\":\"\",\"stock_v\":\"0,0\"}";
				StringBuilder formatos = new StringBuilder();
				for (Map<String, String> f : filtra("art_format", "IA", arg)) {
					formatos.append(formatos.length() > 0 ? "," : "").append("{\"Formato\":\"").append(f.get("FN")).append("\",\"stock_almacenes\":[").append(almacen).append("]}");
				}
				return "{\"stock_almacenes\":[" + almacen + "],\"Formatos\":[" + formatos + "]}";
			}
			case "38": {
				// The business document (business, tips, text of combined articles) as the data folder holds it now.
				return new String(lectura(new File(res, "raw/business.json")), StandardCharsets.UTF_8).replaceAll("[\r\n]", "");
			}
			case "39": {
				Map<String, String> art = busca("art_tpv", "ID", arg);
				if (art == null) return "ko";
				StringBuilder rel = new StringBuilder();
				for (Map<String, String> o : filtra("art_tpv", "FV", art.get("FV"))) {
					if (o.get("ID").equals(arg)) continue;
					rel.append(rel.length() > 0 ? "," : "").append("{\"idArticuloRel\":\"").append(o.get("ID")).append("\",\"orden\":\"").append(rel.length()).append("\",\"idFamilia\":\"").append(o.get("FV")).append("\"}");
				}
				StringBuilder urls = new StringBuilder();
				for (String u : imagenes.getOrDefault(arg, new ArrayList<>())) {
					urls.append(urls.length() > 0 ? "," : "").append("{\"url\":\"").append(u).append("\",\"orden\":\"").append(urls.length()).append("\"}");
				}
				return "{\"descAmpliada\":\"" + art.get("D") + "\",\"relacionados\":[" + rel + "],\"urls\":[" + urls + "],\"tipo1\":{\"codigo\":\"\",\"descripcion\":\"\",\"label\":\"\"},\"tipo2\":{\"codigo\":\"\",\"descripcion\":\"\",\"label\":\"\"}}";
			}
			case "40": {
				StringBuilder sb = new StringBuilder(XML + "<B7>");
				for (Map.Entry<Integer, Element> e : tickets.entrySet()) {
					if (mesaDe(e.getKey()) != null) continue;
					Element t = cabecera(e.getValue());
					float total = 0;
					for (Element tl : lineas(e.getValue())) total += decimal(tl.getAttribute("IB"));
					Map<String, String> n = new LinkedHashMap<>();
					n.put("ITI", String.valueOf(e.getKey()));
					n.put("EMP", t.getAttribute("CC"));
					n.put("ITO", numero(total));
					n.put("ALI", t.getAttribute("ALI"));
					n.put("JIMP", t.getAttribute("JIMP").isEmpty() ? "0" : t.getAttribute("JIMP"));
					n.put("FSOF", "T");
					sb.append(elemento("N27", n));
				}
				return sb.append("</B7>").toString();
			}
			default:
				return "ko";
		}
	}

	// ------------------------------------------------------------------ helpers

	private Mesa mesa(int id) {
		Mesa m = mesas.get(id);
		if (m == null) throw new IllegalArgumentException("mesa " + id);
		return m;
	}

	private Mesa mesaDe(Integer idTicket) {
		for (Mesa m : mesas.values()) if (idTicket.equals(m.ticket)) return m;
		return null;
	}

	private Element ticket(String id) {
		Element ti = tickets.get(entero(id));
		if (ti == null) throw new IllegalArgumentException("ticket " + id);
		return ti;
	}

	private boolean empleado(String id) {
		return id == null || busca("empleados", "ID", id.trim()) != null;
	}

	private Map<String, String> buscaCliente(String id) {
		for (Map<String, String> c : clientes) if (c.get("ID").equals(id)) return c;
		return null;
	}

	/** A JSON array of objects, one per element, its attributes as strings. */
	private static String json(List<Map<String, String>> elementos) {
		StringBuilder sb = new StringBuilder("[");
		for (Map<String, String> e : elementos) {
			sb.append(sb.length() > 1 ? ",{" : "{");
			String coma = "";
			for (Map.Entry<String, String> a : e.entrySet()) {
				sb.append(coma).append('"').append(a.getKey()).append("\":\"").append(a.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
				coma = ",";
			}
			sb.append('}');
		}
		return sb.append(']').toString();
	}

	private static byte[] lectura(File f) {
		try {
			return Files.readAllBytes(f.toPath());
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private Map<String, String> busca(String fichero, String atributo, String valor) {
		List<Map<String, String>> l = filtra(fichero, atributo, valor);
		return l.isEmpty() ? null : l.get(0);
	}

	private List<Map<String, String>> filtra(String fichero, String atributo, String valor) {
		List<Map<String, String>> r = new ArrayList<>();
		for (Map<String, String> n : datos.get(fichero)) if (valor.equals(n.get(atributo))) r.add(n);
		return r;
	}

	private static Element cabecera(Element ti) {
		return (Element) ti.getElementsByTagName("T").item(0);
	}

	private static List<Element> articulos(Element ti) {
		List<Element> r = new ArrayList<>();
		for (Node n = ti.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals("AI")) r.add((Element) n);
		}
		return r;
	}

	private static List<Element> lineas(Element ti) {
		List<Element> r = new ArrayList<>();
		for (Element ai : articulos(ti)) r.add((Element) ai.getElementsByTagName("TL").item(0));
		return r;
	}

	private static Element lineaONull(Element ti, int il) {
		for (Element tl : lineas(ti)) if (entero(tl.getAttribute("IL")) == il) return tl;
		return null;
	}

	private static Element platoDeMenu(Element ti, int il) {
		NodeList platos = ti.getElementsByTagName("MI");
		for (int i = 0; i < platos.getLength(); i++) {
			if (entero(((Element) platos.item(i)).getAttribute("IL")) == il) return (Element) platos.item(i);
		}
		throw new IllegalArgumentException("linea " + il);
	}

	private static Element linea(Element ti, int il) {
		Element tl = lineaONull(ti, il);
		if (tl == null) throw new IllegalArgumentException("linea " + il);
		return tl;
	}

	private static int siguienteLinea(Element ti) {
		int max = 0;
		for (Element tl : lineas(ti)) max = Math.max(max, entero(tl.getAttribute("IL")));
		NodeList platos = ti.getElementsByTagName("MI");
		for (int i = 0; i < platos.getLength(); i++) max = Math.max(max, entero(((Element) platos.item(i)).getAttribute("IL")));
		return max + 1;
	}

	private static String lista(String raiz, String item, List<Map<String, String>> elementos) {
		StringBuilder sb = new StringBuilder(XML).append('<').append(raiz).append('>');
		for (Map<String, String> e : elementos) sb.append(elemento(item, e));
		return sb.append("</").append(raiz).append('>').toString();
	}

	private static String elemento(String nombre, Map<String, String> atributos) {
		StringBuilder sb = new StringBuilder("<").append(nombre);
		for (Map.Entry<String, String> a : atributos.entrySet()) sb.append(' ').append(a.getKey()).append("=\"").append(escapa(a.getValue())).append('"');
		return sb.append("/>").toString();
	}

	/** One-line XML of an element and its children. */
	private static String escribe(Element e) {
		StringBuilder sb = new StringBuilder("<").append(e.getTagName());
		NamedNodeMap at = e.getAttributes();
		for (int i = 0; i < at.getLength(); i++) sb.append(' ').append(at.item(i).getNodeName()).append("=\"").append(escapa(at.item(i).getNodeValue())).append('"');
		StringBuilder hijos = new StringBuilder();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) hijos.append(escribe((Element) n));
		if (hijos.length() == 0) return sb.append("/>").toString();
		return sb.append('>').append(hijos).append("</").append(e.getTagName()).append('>').toString();
	}

	private static String escapa(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", " ");
	}

	private static List<Map<String, String>> elementos(Element raiz) {
		List<Map<String, String>> r = new ArrayList<>();
		for (Node n = raiz.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) continue;
			Map<String, String> m = new LinkedHashMap<>();
			NamedNodeMap at = n.getAttributes();
			for (int i = 0; i < at.getLength(); i++) m.put(at.item(i).getNodeName(), at.item(i).getNodeValue());
			r.add(m);
		}
		return r;
	}

	private static Document lee(File f) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
	}

	private static Document lee(byte[] xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String fecha() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	static int entero(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return (int) decimal(s);
		}
	}

	static float decimal(String s) {
		try {
			return Float.parseFloat(s.trim().replace(',', '.'));
		} catch (Exception e) {
			return 0;
		}
	}

	static String numero(float f) {
		return String.format(Locale.US, "%.2f", f).replace('.', ',');
	}

	private static void cierra(Socket s) {
		try {
			if (s != null) s.close();
		} catch (IOException ignored) {
		}
	}
}
