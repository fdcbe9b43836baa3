package talnevo.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.example.usuario.pruebanaranjito3.Licencia;
import com.example.usuario.pruebanaranjito3.TicketNaranjito;
import com.example.usuario.pruebanaranjito3.TicketNaranjito_Imp;
import com.example.usuario.pruebanaranjito3.TicketNaranjito_Lin;
import com.cydalin.CydaLin;

import java.util.ArrayList;

//Declaramos las operaciones para imprimir el ticket
public class ControladorAzulito {

    //Declaración de variables
    private final String TAG = "ControlAzulito";
    /**
     * recogerLicencia and recogerTicket overwrite all of these fields, so the initial values here
     * are printed only if printTicket runs without iniciarAzulito.
     */
    private Licencia licencia;
    private TicketNaranjito ticket;
    private String nombreFiscal = "NombreFiscal S.L.";
    private String nombreComercial = "NombreComercial SL";
    private String direccion = "C/ Ejemplo 1";
    private String cp = "00000";
    private String localidad = "localidad";
    private String telefono = "900000000";
    private String cif = "B00000000";
    private String tipoDocumento = "1";
    private String fecha = "03/03/17";
    private String hora = "11:49";
    private String idTerminal = "1";

    //Número de documento.
    public static int numDocumento;

    private String idTicketFactura = "";
    private String mesa = "09";
    private ArrayList<TicketNaranjito_Lin> lineasTicket;
    private ArrayList<TicketNaranjito_Imp> impuestos;
    private double totalImp = 2.31;         //Total Impuesto
    private String modoPago = "contado";
    private double importeCobrado = 22.0;
    private double importeTotal = 23.1;     //Total del ticket
    private String nombreEmpleado = "Empleado";
    private Context context;

    //Variables de prueba
    private double baseImp = 23.10;  //Base Imponible
    private String tipo_documento;
    private String separatorAsterisco = "********************************\n";
    private String separatorGuion = "--------------------------------\n";
    /**
     * Used only by recogerTicket to compute totalImp; the printed tax rates come from each
     * TicketNaranjito_Imp.
     */
    private double iva = 10;         //El IVA será fijo.

    //Információn del cliente
    private String[] infoCliente = {null, null, null, null};
    
    //Constructor de la clase.
    public ControladorAzulito(Context context, String tipo_documento){
        this.context = context;
        this.tipo_documento = tipo_documento;
    }

    //Muestra un mensaje en un diálogo
    private void DisplayMsg(String content) {
        // The button listener is empty, and an AlertDialog closes itself on a button click, so the
        // dialog just shows the message until it is acknowledged.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("Information");
        dialog.setPositiveButton("Enter", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        //Mostramos el contenido del dialog
        dialog.setMessage(content);
        dialog.show();

    }

    //Función para saber la cantidad de "ñ" que tiene un String.
    //Es util para saber el numbre de espacios necesarios para alineal uno con otro.
    public int contarEnyes(String string) {
        //Declaracion de variables necesarias
        int contador = 0;
        //Dejar todas las letras en minuscula para saber la posicion de la letra ñ en el String.
        String linea = string.toLowerCase();

        //Si el String contiene alguna ñ entrará en el if
        //Nos recorremos el String para saber si hay alguna letra ñ y cuantas hay
        if (linea.contains("ñ")) {
            // Lower-casing first makes Ñ count as ñ. A string with no ñ returns 0; "Año Niño"
            // returns 2.
            for (int j = 0; j < string.length(); j++) {

                string.charAt(j);
                if (linea.charAt(j) == 'ñ') {
                    contador++;
                }
            }
        }
        //Retornamos el contador para saber la cantidad de espacios totales.
        return contador;
    }

    //Devuelve el numero con dos decimales
    public String format2Dec(double numero) {

        // An amount of exactly 6969 prints as an empty string, so it also adds zero width to the
        // padding below. Any other value gets two decimals with the default locale's separator,
        // e.g. 3.5 becomes "3.50" or "3,50", the same length either way.
        if (numero == 6969) {
            return "";
        } else {
            return String.format("%.2f", numero);
        }
    }

    //Funcion para preparar como debe ser la linea de impuestos antes de imprimir.
    public String imprimirLineaImpuestos(TicketNaranjito_Imp linea) {

        //Declaramos varibles para saber la cantidad de espacios necesarios
        int aux1 = 0, aux2 = 0;

        //Cogemos los espacios totales maximos que pueden haber y se lo quitamos a la suma de espacios internos, para saber cuantos espacios necesitamos en realidad
        int cantidadEspacios1 = 12;
        // With a five-character rate such as "10.00", the base ends 12 columns after the rate and
        // the total ends 15 columns after that: "10.00" + 7 spaces + "21.00" + 11 spaces + "2.10"
        // = 32 characters. A rate of another width shifts the whole line.
        int cantidadEspacios2 = 15;

        //El del IVA no hacia falta.
        int espaciosIva = String.valueOf(linea.getIva()).length();

        //Numero de caracteres totales de cada numero
        aux1 = String.valueOf(format2Dec(linea.getBaseImponible())).length();
        aux2 = String.valueOf(format2Dec(linea.getTotalImpuesto())).length();

        //Variables donde guardaremos los espacios necesarios que debemos colocar antes de imprimir el ultimo string.
        //Esta variable la creamos para alinear todos los numero de abajo
        String acomplemento1 = "", acomplemento2 = "";

        //Ponemos los espacios necesarios restando el tamaño a los definidos
        cantidadEspacios1 = cantidadEspacios1 - aux1;
        // A value wider than its field gives a negative count, the loops below then add nothing,
        // and the line grows past its width.
        cantidadEspacios2 = cantidadEspacios2 - aux2;

        //Recorremos para todos los espacios
        for (int j = 0; j < cantidadEspacios1; j++) {
            acomplemento1 += " ";
        }

        for (int j = 0; j < cantidadEspacios2; j++) {
            acomplemento2 += " ";
        }

        String linea2Prueba = "";

        linea2Prueba = format2Dec(linea.getIva()) + acomplemento1 + format2Dec(linea.getBaseImponible()) + acomplemento2 + format2Dec(linea.getTotalImpuesto());


        return linea2Prueba;
    }

    //Formateamos la Linea. Le agregamos espacios si hace falta.
    public String imprimirLineaTicket(TicketNaranjito_Lin linea)  {

        //Declarar Variables necesarias
        String acomplemento1 = "", acomplemento2 = "";
        // The line is 5 columns for units plus padding, 18 for the article name, and 9 for padding
        // plus amount, 5 + 18 + 9 = 32. For 2 units of "Cafe" at 12.50 it is "2", 4 spaces,
        // "Cafe", 4 spaces, 14 spaces of fill, then "12.50".
        int aux1 = 23, aux2 = 11, aux3 = 0;


        /* ********
         * No borrar esta linea. Las llamadas de "aux" llaman a los metodos get
         * para traer los string y saber su tamaño.
         */
        aux1 = String.valueOf(linea.getUnidades()).length();
        aux2 = String.valueOf(format2Dec(linea.getPrecioTotal())).length();
        aux3 = linea.getArticulo().length();
        Log.d("Enye","tamanyo de articulo:  "+ linea.getArticulo()+" = "+aux3);

        //Cogemos los espacios totales maximos que pueden haber y se lo quitamos a la suma de espacios internos, para saber cuantos espacios necesitamos en realidad
        int cantidadEspacios1 = 5;
        int cantidadEspacios2 = 9;

        cantidadEspacios1 = cantidadEspacios1 - aux1;
        // If units or amount are wider than their fields, the count goes negative, no padding is
        // added, and the amount is pushed right.
        cantidadEspacios2 = cantidadEspacios2 - aux2;

        //Nombre del articulo.
        String letras = linea.getArticulo();

        /* ****
         * Las eñes del nombre impreso (máximo 18 letras) se cuentan
         * y se restan de los espacios del importe.
         */
        cantidadEspacios2 = cantidadEspacios2 - contarEnyes(aux3 >= 18 ? linea.getArticulo().substring(0, 18) : letras);

        //Recorremos para todos los espacios
        for (int j = 0; j < cantidadEspacios1; j++) {
            acomplemento1 += " ";
        }
        for (int j = 0; j < cantidadEspacios2; j++) {
            acomplemento2 += " ";
        }

        //Ponemos la condición para coger 18 digitos de letra.  (Nombre del articulo)
        //Para que el importe final este bien alineado
        String linea2 = "";
        // The fill for names shorter than 18 goes between the amount padding and the amount, not
        // right after the name. The total width is the same.
        if (aux3 < 18) {
            for (int i = 0; i < (18 - aux3); i++) {
                linea2 += " ";
            }
        }

        //Si es mayor a 18 digitos lo cogemos para imprimirlos
        if (aux3 >= 18) {
            linea2 = (linea.getUnidades() + acomplemento1 + linea.getArticulo().substring(0, 18) + acomplemento2 +
                    format2Dec(linea.getPrecioTotal()));
        } else {
            linea2 = linea.getUnidades() + acomplemento1 + linea.getArticulo() + acomplemento2 + linea2 + format2Dec(linea.getPrecioTotal());
        }
        return linea2;
    }

    //Retona el tipo de documento.
    // 1 Justificaste
    //  2 Factura Simplificada.
    public String imprimirTipoDocumento(String td, String tipo_documento) {

        // Only these two exact upper-case names are changed to mixed case, and any other text is
        // used unchanged. Both arguments must be non-null, because equals is called on them.
        if(tipo_documento.equals("FACTURA")){
            tipo_documento = "Factura";
        } else if(tipo_documento.equals("FACTURA SIMPLIFICADA")){
            tipo_documento = "Factura Simplificada";
        }

        //Declaramos String para pasar valor
        String tipo = "";

        //Ponemos el texto correcto en el primer parametro.
        if (td.equals("1")) {
            // td "1" gives e.g. "Justif. Factura" and "2" gives the plain name. Any other value
            // prints a fixed placeholder and is logged.
            tipo = "Justif. "+tipo_documento;
        } else if (td.equals("2")) {
            tipo = tipo_documento;
        } else {
            Log.d(TAG, "Error de Tipo de Documento fuera de valores 1 a 4. Valor actual = "+td);
            tipo = "Tipo de documento no definido";
        }
        return tipo;
    }


    //Igualamos los string y los unmericos a las variables globales.
    public boolean iniciarAzulito (Licencia l, TicketNaranjito t) {

        // Both objects must be set before the recoger calls, which read them. printTicket also
        // depends on recogerTicket having filled lineasTicket and impuestos, since it loops over
        // both.
        this.licencia = l;
        this.ticket = t;

        recogerLicencia();
        recogerTicket();
        boolean correcto = this.printTicket();
        return correcto;

    }



    //Se empieza a Imprimir el ticket.
    public boolean printTicket() {

        //Nos declaramos el printer SDK
        CydaLin pp = new CydaLin();

        String portPath = "ttyMT2:9600";
        int ret = -1;

        ret = pp.Prn_Connect(portPath, context);

        // Any non-zero result means the connection failed. The code is shown in a dialog, and
        // nothing is printed.
        if (ret != 0) {
            String content = String.format("Open Printer failed:%d", ret);

            this.DisplayMsg(content);
            return false;
        }

        //  Una vez abierta la conexion pasamos a imprimir
        //  Tamaño medio fuente
        pp.Prn_SetFontSize(0);

        //  Alineación centro
        pp.Prn_SetAlignment(1);

        //  Datos de la licencia : nombreComercial, f.Social, Dirección (con CP Localidad), Teléfono, CIF.
        pp.Prn_PrintString(nombreComercial + "\n");
        pp.Prn_PrintString(nombreFiscal + "\n");
        pp.Prn_PrintString(direccion + "\n");
        pp.Prn_PrintString(cp + " " + localidad.toUpperCase() + "\n");
        pp.Prn_PrintString("Tlf. " + telefono + "\n");
        pp.Prn_PrintString(cif.toUpperCase() + "\n");
        //  Guiones.
        pp.Prn_PrintString(separatorGuion);

        //Alineación izquierda : Tipo y fecha de documento, Mesa si aplica Cliente si aplica
        pp.Prn_SetAlignment(0);

        //Imprime el tipo de documento.
        String td = imprimirTipoDocumento(tipoDocumento, tipo_documento);
        //Hasta aqui el tipo.
        pp.Prn_PrintString(td + "\n");
        // tipoDocumento must hold an integer. It is parsed for the type-2 checks, and a
        // non-numeric value throws NumberFormatException.
        pp.Prn_PrintString(fecha + " " + hora + "\n");
        //Si es factura simplificada imprimira terminal y numero del documento
        if (Integer.parseInt(tipoDocumento) == 2) {
            // There is no newline after the number, so " Mesa NN" lands on the same line.
            // numDocumento is static, so one value is shared by every instance and must be set
            // before printing.
            pp.Prn_PrintString(idTerminal + " / " + numDocumento);
        }
        // mesa must be non-null, and "0" or "00" prints no table.
        if (!mesa.equals("0") && !mesa.equals("00")) {
            pp.Prn_PrintString(" Mesa " + mesa + "\n");
        } else if (Integer.parseInt(tipoDocumento) == 2) {
            pp.Prn_PrintString("\n");
        }
        // The client block is printed only when a name is present in infoCliente[0].
        if (infoCliente[0] != null) {
            pp.Prn_PrintString("Cliente "+infoCliente[0]+"\n");
            pp.Prn_PrintString("Nif/Cif "+infoCliente[1]+"\n");
            pp.Prn_PrintString("Direccion "+infoCliente[2]+"\n");
            pp.Prn_PrintString("C.Postal "+infoCliente[3]+"\n");
            pp.Prn_PrintString("Localidad "+infoCliente[4].toUpperCase()+"\n");
            pp.Prn_PrintString("Provincia "+infoCliente[5].toUpperCase()+"\n");
        }
        //  Guiones
        pp.Prn_PrintString(separatorGuion);
        pp.Prn_PrintString("Und   Articulo             Total\n");
        //Hasta aquí las cabeceras

        //Nos recorremos las lineas del ticket y las creamos para imprimir
        for (int i = 0; i < lineasTicket.size(); i++) {
            String lineaTicket = imprimirLineaTicket(lineasTicket.get(i));
            pp.Prn_PrintString(lineaTicket + "\n");
        }

        //Guiones separadores
        pp.Prn_PrintString(separatorGuion);

        //Impuestos
        pp.Prn_PrintString("%Imp      Base Imp.    Total Imp\n");

        //Nos recorremos las lineas de los impuestos y las creamos para imprimir
        for (int i = 0; i < impuestos.size(); i++) {
            pp.Prn_PrintString(imprimirLineaImpuestos(impuestos.get(i)) + "\n");
        }
        //Hasta aquí las lineas de los impuestos.

        //Si es factura simplificada se imprime el importe cobrado
        if (Integer.parseInt(tipoDocumento) == 2) {

            pp.Prn_PrintString("Importe cobrado (IMP. Inc.)\n");
            pp.Prn_PrintString(modoPago.toUpperCase() + "        " + format2Dec(importeTotal) + "\n");
        }

        //Guiones separadores y total.
        pp.Prn_PrintString(separatorAsterisco);
        pp.Prn_PrintString("    TOTAL:     " + format2Dec(importeTotal) + "\n");
        pp.Prn_PrintString(separatorAsterisco);


        pp.Prn_PrintString(separatorGuion);
        pp.Prn_PrintString("Le atendió " + nombreEmpleado + "\n");
        pp.Prn_PrintString("GRACIAS POR SU VISITA \n");

        //Sirve para generar espacios para rasgar el papel
        ret = pp.Prn_LineFeed(20);

        // Only the line feed's result decides the return value, because the individual print calls
        // are not checked.
        pp.Prn_Disconnect(); // printer disconnect

        // only if everything ok
        return ret == 0;
    }//Cerramos Método

    //Metodo para recoger los datos de la licencia
    public void recogerLicencia() {
        this.nombreFiscal = licencia.getNomFiscal();
        this.nombreComercial = licencia.getNomComercial();
        this.direccion = licencia.getDireccion();
        this.cp = licencia.getCp();
        this.localidad = licencia.getLocalidad();
        this.telefono = licencia.getTelefono();
        this.cif = licencia.getCif();
    }

    //Recoger Ticket
    public void recogerTicket() {
        this.tipoDocumento = ticket.getTipoDocumento();
        this.fecha = ticket.getFecha();
        this.hora = ticket.getHora();
        this.idTerminal = ticket.getIdTerminal();
        this.idTicketFactura = ticket.getIdTicketFactura();
        this.mesa = ticket.getMesa();
        this.lineasTicket = ticket.getLineasTicket();
        this.impuestos = ticket.getImpuestos();
        this.totalImp = this.baseImp / this.iva;
        this.modoPago = ticket.getMetodoPago();
        this.importeCobrado = ticket.getImporteCobrado();
        this.importeTotal = ticket.getImporteTotal();
        this.nombreEmpleado = ticket.getEmpleado();
    }
}
