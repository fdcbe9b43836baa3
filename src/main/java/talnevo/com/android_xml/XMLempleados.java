/*
 * Builds lists of Empleado from XML whose N4 elements carry the ID, N and PS attributes. Each
 * parsed employee is saved through Empleado.addToBd as it is read. readEmpleadosXML delegates to
 * the file reader at Path, the other readers parse a bundled resource or a server reply from
 * UtilsConsultasGlop, and getEmpleadoById searches a built list. All readers share one event loop:
 * an N4 START_TAG fills a pending Empleado, and the END_TAG stores it in the database and then
 * appends it. Every reader therefore writes to the database as a side effect.
 */
package talnevo.com.android_xml;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_simples.DataBaseHelper;
import talnevo.com.clases_simples.Empleado;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import telnedex.gd2017.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLempleados
{
    /**
     * Resolved once, when the class loads. Each database write below builds a new DataBaseHelper
     * from this context, and the demo reader uses it to reach the resources.
     */
    private static final Context ctx = UtilsApp.getContext();
    public static String Path = UtilsGlop.getPathByNumXml(4);

    private static final String XML_EMPLEADOS_LIST_TAG = "B4";
    private static final String XML_EMPLEADO_TAG       = "N4";
    private static final String NOMBRE                 = "N";
    private static final String CLAVE                  = "PS";
    private static final String ID                     = "ID";

    /**
     * Parses XML text into employees. The list stays null until the START_DOCUMENT event creates
     * it. Names are stored exactly as read, unlike readEmpleadosXML_Final, which reformats them.
     */
    public static ArrayList<Empleado> convertStringToEmpleados(String contenido)
    {
        ArrayList<Empleado> arrayListEmpleados = null;
        InputStream inputStream = null;
        XmlPullParser parser = null;
        Empleado empleadoTmp = null;

        try
        {
            inputStream = new ByteArrayInputStream(contenido.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        int eventType = 0;
        try
        {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream, null);
            eventType = parser.getEventType();
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }

        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
                case XmlPullParser.START_DOCUMENT:
                    arrayListEmpleados = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(XML_EMPLEADO_TAG))
                    {
                        // ID goes to the Empleado constructor as the raw attribute string, and N
                        // and PS are stored without change.
                        empleadoTmp = new Empleado(parser.getAttributeValue(null, ID));
                        empleadoTmp.setNombre (parser.getAttributeValue(null, NOMBRE));
                        empleadoTmp.setClave  (parser.getAttributeValue(null, CLAVE));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals(XML_EMPLEADO_TAG) && empleadoTmp != null)
                    {
                        // The database insert runs before the list append, so an exception from
                        // addToBd leaves that employee out of the result and ends the method.
                        empleadoTmp.addToBd(new DataBaseHelper(ctx));
                        arrayListEmpleados.add(empleadoTmp);
                    }
                    break;
                default:
                    break;
            }

            try
            {
                // A read or syntax error forces END_DOCUMENT. Employees parsed before the error
                // are returned and have already been written to the database.
                eventType = parser.next();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }
            catch (XmlPullParserException e)
            {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }
        }

        try
        {
            inputStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return arrayListEmpleados;
    }

    /**
     * Always reads from the file. The demo and socket readers run only when called directly.
     */
    public static ArrayList<Empleado> readEmpleadosXML() 
    {
        return readEmpleadosXML_Final();
    }

    /**
     * Reads the bundled R.xml.empleados resource with the same element rules as the text parser,
     * including the database insert for each employee.
     */
    public static ArrayList<Empleado> readEmpleadosXML_Demo()
    {
        ArrayList<Empleado> arrayEmpleados = null;
        XmlResourceParser parser = null;
        Empleado empleadoTmp = null;
        int eventType = 0;

        try
        {
            parser = ctx.getResources().getXml(R.xml.empleados);
            eventType = parser.getEventType();
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }

        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
                case XmlPullParser.START_DOCUMENT:
                    arrayEmpleados = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(XML_EMPLEADO_TAG))
                    {
                        empleadoTmp = new Empleado(parser.getAttributeValue(null, ID));
                        empleadoTmp.setNombre(parser.getAttributeValue(null, NOMBRE));
                        empleadoTmp.setClave(parser.getAttributeValue(null, CLAVE));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals(XML_EMPLEADO_TAG) && empleadoTmp != null)
                    {
                        empleadoTmp.addToBd(new DataBaseHelper(ctx));
                        arrayEmpleados.add(empleadoTmp);
                    }
                    break;
                default:
                    break;
            }

            try
            {
                eventType = parser.next();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (XmlPullParserException e)
            {
                e.printStackTrace();
            }
        }

        parser.close();

        return arrayEmpleados;
    }

    /**
     * Reads the file at Path and returns null when the file is missing. The name is lowercased and
     * then passed through capitalizamosNombres, so an N4 element without N throws
     * NullPointerException out of the method.
     */
    public static ArrayList<Empleado> readEmpleadosXML_Final()
    {
        InputStream inputStream = null;
        XmlPullParser parser = null;

        ArrayList<Empleado> arrayEmpleados = null;
        Empleado empleadoTmp = null;

        File file = new File(Path);
        try
        {
            inputStream = new FileInputStream(file);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }

        int eventType = 0;
        try
        {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream, null);
            eventType = parser.getEventType();
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }

        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
                case XmlPullParser.START_DOCUMENT:
                    arrayEmpleados = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(XML_EMPLEADO_TAG))
                    {
                        empleadoTmp = new Empleado(parser.getAttributeValue(null, ID));
                        empleadoTmp.setNombre(UtilsGlop.capitalizamosNombres((parser.getAttributeValue(null, NOMBRE)).toLowerCase()));
                        empleadoTmp.setClave(parser.getAttributeValue(null, CLAVE));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals(XML_EMPLEADO_TAG) && empleadoTmp != null)
                    {
                        empleadoTmp.addToBd(new DataBaseHelper(ctx));
                        arrayEmpleados.add(empleadoTmp);
                    }
                    break;
                default:
                    break;
            }

            try
            {
                eventType = parser.next();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // Ending on a read or syntax error keeps the employees gathered so far. Each of
                // them has already been inserted into the database.
                eventType = XmlPullParser.END_DOCUMENT;
            }
            catch (XmlPullParserException e)
            {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }
        }

        try
        {
            inputStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return arrayEmpleados;
    }

    /**
     * Asks the server for the employee list and parses the reply. A null or empty reply returns
     * null without touching the database.
     */
    public static ArrayList<Empleado> readEmpleadosXML_Socket()
    {
        String respuesta = UtilsConsultasGlop.ordenGlop_Empleados();
        Log.e("XMLempleados", "Estamos dentro. readEmpleadosXML() ");
        if (respuesta != null && !respuesta.equals(""))
        {
            Log.e("XMLempleados", "Conexión con éxito.");
            return convertStringToEmpleados(respuesta);
        }
        else
        {
            Log.e("XMLempleados", "Conexión sin éxito.");
            return null;
        }
    }

    /**
     * A linear search that compares the int id with getIdEmpleado and returns the first match or
     * null. A null list throws when iterated.
     */
    public static Empleado getEmpleadoById(ArrayList<Empleado> arrayList, int id)
    {
        for (Empleado empleado : arrayList)
        {
            if (id == empleado.getIdEmpleado())
            {
                return empleado;
            }
        }
        return null;
    }
}
