package talnevo.com.android_xml;

import org.robolectric.Robolectric;

import talnevo.com.SplashActivity;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;

/**
 * Arranca la aplicación como lo hace Android (SplashActivity en demo, que copia los datos de
 * res/raw). Las clases XML/JSON fijan sus rutas al cargarse, como en un proceso nuevo; Robolectric
 * da a cada test otra carpeta de datos, así que aquí se vuelven a calcular igual que al cargarse.
 */
public final class DatosDemo {

	private DatosDemo() {
	}

	public static SplashActivity arranca() {
		UtilsApp.setVersionDemo(true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		JSONalergenos.SDalergenosJSON = UtilsGlop.getPathByNumXml(32);
		JSONalmacenes.SDalmacenesJSON = UtilsGlop.getPathByNumXml(33);
		JSONbusiness.SDbusinessJSON = UtilsGlop.getPathByNumXml(36);
		JSONdatosExtra.SDextrasJSON = UtilsGlop.getPathByNumXml(37);
		JSONstockLocal.SDstockLocal = UtilsGlop.getPathByNumXml(34);
		XMLClientes.SDclientesXML = UtilsGlop.getPathByNumXml(31);
		XMLClientes.Path = UtilsGlop.getPathByNumXml(31);
		XMLarticulosAutomaticos.Path = UtilsGlop.getPathByNumXml(25);
		XMLarticulosExtra.Path = UtilsGlop.getPathByNumXml(9);
		XMLarticulosFormatos.Path = UtilsGlop.getPathByNumXml(1);
		XMLarticulosTPV.Path = UtilsGlop.getPathByNumXml(2);
		XMLcomentarios.Path = UtilsGlop.getPathByNumXml(10);
		XMLconfiguracion.Path = UtilsGlop.getPathByNumXml(21);
		XMLempleados.Path = UtilsGlop.getPathByNumXml(4);
		XMLfamiliasTPV.Path = UtilsGlop.getPathByNumXml(5);
		XMLformasPago.Path = UtilsGlop.getPathByNumXml(6);
		XMLgruposCocina.Path = UtilsGlop.getPathByNumXml(11);
		XMLidiomas.Path = UtilsGlop.getPathByNumXml(28);
		XMLmenu.SDgruposMenuPath = UtilsGlop.getPathByNumXml(7);
		XMLmenu.SDcomposicionMenuPath = UtilsGlop.getPathByNumXml(3);
		XMLmesas.PathMesasEstado = UtilsGlop.getPathByNumXml(20);
		XMLmesas.PathMesasOcupadas = UtilsGlop.getPathByNumXml(22);
		XMLmesas.PathMesas = UtilsGlop.getPathByNumXml(23);
		XMLnotas.SDnotasXML = UtilsGlop.getPathByNumXml(38);
		XMLsalones.SDsalonesXML = UtilsGlop.getPathByNumXml(8);
		XMLsalones.SDsalonesDisenyoXML = UtilsGlop.getPathByNumXml(0);
		XMLtickets.SDcardPath = UtilsGlop.SDcardPath;
		return splash;
	}
}
