package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLmesas;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Mesa;
import java.util.ArrayList;

import telnedex.gd2017.R;

/**
 * Screen that moves ticket lines or whole tables between tables chosen by number and salon.
 */
public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener
{
	/**
	 * The activity itself is used as context for inflaters, dialogs and toasts.
	 */
	private final Context ctx = this;
	private TB_Ticket ticket;
	private Mesa mesa;

	private SharedPreferences prefs;

    // OpcionesMesaTask
	private ProgressDialog progDialog_OpcionesMesaTask;

    // ######################################## traspasarLineaTask VARS ##################
    private float traspasarLineaTask_udsTotales;
    /**
     * These are kept as fields so the values outlive the nested dialog callbacks.
     */
    private float traspasarLineaTask_udsSeleccionadas;
    private Mesa mesaDestino;
    // ######################################## opcionesMesaTask VARS ####################
    private int opcionesMesaTask_procedencia;
    // ######################################## Orden para XML Vars ######################
    private int opcXML;


    boolean dismiss;
	/**
	 * Set false whenever a wifi check fails. traspasarMesa sets it true when the check passes.
	 */
	boolean wifiOK;

	/**
	 * Moves the line at lineaResaltada from mesaOrigen to a table chosen by number. Splittable
	 * lines first ask how many units to move.
	 */
	private void traspasarLinea(int pos, final Mesa mesaOrigen)
	{
		// Si es MENU. NO puede partirse -- Si LLEVA EXTRAS tampoco
		if(((TB_Ticket_Lin) ticket.getTickets_lin().get(lineaResaltada)).isEsMenu() || ((TB_Ticket_Lin) ticket.getTickets_lin().get(lineaResaltada)).getArt_extras().size() >= 1)
		{
			// Mostrar dialog para seleccionar mesa
			LayoutInflater li = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
			View promptsView;
			// "modo_color" true, the default, picks the light layout. False picks the dark one,
			// and error toasts then get a red background.
			if (prefs.getBoolean("modo_color", true)) promptsView = li.inflate(R.layout.picker_mesa_claro, (ViewGroup) findViewById(R.id.picker_mesa));
			else promptsView = li.inflate(R.layout.picker_mesa, (ViewGroup) findViewById(R.id.picker_mesa));
			AlertDialog.Builder pickerMesa = new AlertDialog.Builder(ctx);
			pickerMesa.setView(promptsView);

			final AlertDialog alertDialog = pickerMesa.create();
			// Keeps the keyboard open so the number can be typed at once.
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			alertDialog.getWindow().setGravity(Gravity.CENTER);
			alertDialog.show();
			// Outside touches are ignored, so only Aceptar or Cancelar closes the picker. The
			// units picker below does not set this.
			alertDialog.setCanceledOnTouchOutside(false);

			TextView lblPicker = promptsView.findViewById(R.id.lblPicker);
			lblPicker.setText(R.string.picker_traspasar_mesa_numero);

			final EditText txtPicker = promptsView.findViewById(R.id.txtPicker);

			final Button btnAceptar = promptsView.findViewById(R.id.btnPickerAceptar);
			final Button btnCancelar = promptsView.findViewById(R.id.btnPickerCancelar);

			btnAceptar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Log.e("MenuActivity", "traspasarlinea a mesa aceptaronclick");

					String mesaString = txtPicker.getText().toString();
					if (mesaString.matches(""))
					{
						Toast toast = Toast.makeText(ctx, R.string.error_seleccionar_mesa, Toast.LENGTH_LONG);
						// Toasts are centred and raised by 100 px.
						toast.setGravity(Gravity.CENTER, 0, -100);
						if(!prefs.getBoolean("modo_color", true)) toast.getView().setBackgroundColor(Color.RED);
						toast.show();
					}
					else
					{
						ArrayList<Mesa> mesas = XMLmesas.getMesasByNumero(Integer.parseInt(mesaString));
						// No table with that number exists in any salon.
						if (mesas.size() == 0) UtilsGlop.showAlertDialog(ctx, R.string.aviso_picker_mesa_no_esta_en_salon);
						else if (mesas.size() == 1)
						{
							// Obtenemos el objeto MESA a partir del seleccionado
							Mesa mesaDestino = mesas.get(0);
							// With a single match, an equal number means the source table itself,
							// so the move is refused.
							if (mesaOrigen.getNumeroMesa() != mesaDestino.getNumeroMesa())
							{
								pedimosMesaYtraspasamosLineaAsociadas(mesaDestino);
							}
							else
							{
								Toast toast = Toast.makeText(ctx, R.string.aviso_traspasar_mesa_prohibido, Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, -100);
								if(!prefs.getBoolean("modo_color", true)) toast.getView().setBackgroundColor(Color.RED);
								toast.show();
							}
						} else
						{
							// El mismo num -> Varios Salones
							// Mostramos un Dialog para que seleccione la mesa que quiere traspasar
							CharSequence[] salones = XMLmesas.getDescripcionSalones(mesas);
							AlertDialog.Builder builderSalon = new AlertDialog.Builder(ctx);
							builderSalon.setTitle(R.string.picker_seleccionar_salon);
							// The salon list cannot be dismissed with back, so a salon must be
							// picked. The list in traspasarMesa does not set this.
							builderSalon.setCancelable(false);
							builderSalon.setItems(salones, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int item)
								{
									// Wifi is checked only after a salon is picked from the list.
									// The demo build skips the check.
									if (!UtilsNetwork.isDeviceWifi(ctx) && !UtilsApp.isVersionDemo())
									{
										Log.d("MENU_ACTIVITY_IMAGENES","onClick:TraspasarLinea() | No tiene WIFI ");
										Toast toast = Toast.makeText(ctx, R.string.error_WIFI_traspaso_linea, Toast.LENGTH_LONG);
										toast.setGravity(Gravity.CENTER, 0, -100);
										if(!prefs.getBoolean("modo_color", true)) toast.getView().setBackgroundColor(Color.RED);
										toast.show();
										wifiOK = false;
									}
									else {
										Log.e("PantallaImagenes", "btnOpcionesMesa.traspasarlinea TIENE WIFI");
										// Obtenemos el objeto MESA a partir del seleccionado
										Mesa mesaDestino = mesas.get(item);
										// When several salons share the number, a different salon
										// with the same number is still accepted.
										if (mesaOrigen.getNumeroMesa() != mesaDestino.getNumeroMesa()) pedimosMesaYtraspasamosLineaAsociadas(mesaDestino);
										else if (mesaOrigen.getIdSalon() != mesaDestino.getIdSalon()) pedimosMesaYtraspasamosLineaAsociadas(mesaDestino);
										else {
											Toast toast = Toast.makeText(ctx, R.string.aviso_traspasar_mesa_prohibido, Toast.LENGTH_LONG);
											toast.setGravity(Gravity.CENTER, 0, -100);
											if(!prefs.getBoolean("modo_color", true)) toast.getView().setBackgroundColor(Color.RED);
											toast.show();
										}
									}
								}
							});
							AlertDialog alert = builderSalon.create();
							alert.show();
							alert.getWindow().setGravity(Gravity.CENTER);
						}
						// The picker closes after any lookup result, including no match. Empty
						// input keeps it open for retyping.
						alertDialog.dismiss();
					}
				}
			});

			btnCancelar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					alertDialog.dismiss();
				}
			});
		}
		// NO LLEVA EXTRAS NI ES MENU -> Picker UNIDADES -> Picker MESA ->
		else
		{
			// Mostrar dialog para seleccionar unidades
			LayoutInflater li = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
			View promptsView;
			if (prefs.getBoolean("modo_color", true)) promptsView = li.inflate(R.layout.picker_mesa_claro, (ViewGroup) findViewById(R.id.picker_mesa));
			else promptsView = li.inflate(R.layout.picker_mesa, (ViewGroup) findViewById(R.id.picker_mesa));
			AlertDialog.Builder pickerMesa = new AlertDialog.Builder(ctx);
			pickerMesa.setView(promptsView);

			final AlertDialog alertDialog = pickerMesa.create();
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			alertDialog.getWindow().setGravity(Gravity.CENTER);
			alertDialog.show();

			TextView lblPicker = promptsView.findViewById(R.id.lblPicker);
			lblPicker.setText(R.string.picker_traspasar_linea_unidades);

			final EditText txtPicker = promptsView.findViewById(R.id.txtPicker);

			final Button btnAceptar = promptsView.findViewById(R.id.btnPickerAceptar);
			final Button btnCancelar = promptsView.findViewById(R.id.btnPickerCancelar);

			traspasarLineaTask_udsTotales = ((TB_Ticket_Lin) ticket.getTickets_lin().get(lineaResaltada)).getUnidades();
			// With exactly one unit there is nothing to choose, so "1" is prefilled. The int cast
			// keeps it from showing as "1.0".
			if (traspasarLineaTask_udsTotales == 1) txtPicker.setText("" + (int) traspasarLineaTask_udsTotales);
			btnAceptar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Log.e("PantallaImagenes", "traspasarlinea aceptaronclick");

					String unidadesString = txtPicker.getText().toString();
					// The stripped copy only tests whether any digit was typed. The amount itself
					// is parsed from the raw text below, so "1.5" passes the test as "15" and is
					// read as 1.5.
					unidadesString = unidadesString.replaceAll("\\D+", "");
					if (!unidadesString.equals(""))
					{
						traspasarLineaTask_udsSeleccionadas = UtilsGlop.stringToFloat(txtPicker.getText().toString());
						// Asking for more units than the line holds is refused, and the picker is
						// refilled with the line's total.
						if (traspasarLineaTask_udsTotales < traspasarLineaTask_udsSeleccionadas)
						{
							UtilsGlop.showAlertDialog(ctx, R.string.aviso_maximo_unidades_traspasar_mesa);
							// Whole totals are shown without ".0": 3.0 shows "3", while 2.5 shows
							// "2.5".
							if (traspasarLineaTask_udsTotales == (int) traspasarLineaTask_udsTotales)
								txtPicker.setText("" + (int) traspasarLineaTask_udsTotales);
							else
								txtPicker.setText("" + traspasarLineaTask_udsTotales);
						} else {
							final Context ctx2 = ctx;
							// The units dialog is closed before the table picker for the second
							// step opens.
							alertDialog.dismiss();
							// Mostrar dialog para seleccionar mesa
							LayoutInflater li2 = (LayoutInflater) ctx2.getSystemService(LAYOUT_INFLATER_SERVICE);
							View promptsView2;
							if (prefs.getBoolean("modo_color", true)) promptsView2 = li2.inflate(R.layout.picker_mesa_claro, (ViewGroup) findViewById(R.id.picker_mesa));
							else promptsView2 = li2.inflate(R.layout.picker_mesa, (ViewGroup) findViewById(R.id.picker_mesa));
							AlertDialog.Builder pickerMesa2 = new AlertDialog.Builder(ctx2);
							pickerMesa2.setView(promptsView2);

							final AlertDialog mesaDialog = pickerMesa2.create();
							mesaDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
							mesaDialog.getWindow().setGravity(Gravity.CENTER);
							mesaDialog.show();
							mesaDialog.setCanceledOnTouchOutside(false);

							TextView lblPicker2 = promptsView2.findViewById(R.id.lblPicker);
							lblPicker2.setText(R.string.picker_traspasar_mesa_numero);

							final EditText txtPicker2 = promptsView2.findViewById(R.id.txtPicker);

							final Button btnAceptar2 = promptsView2.findViewById(R.id.btnPickerAceptar);
							final Button btnCancelar2 = promptsView2.findViewById(R.id.btnPickerCancelar);

							btnAceptar2.setOnClickListener(new View.OnClickListener()
							{
								public void onClick(View v)
								{
									Log.e("PantallaImagenes", "traspasarlinea a mesa aceptaronclick");

									String mesaString = txtPicker2.getText().toString();
									if (mesaString.matches(""))
									{
										Toast toast = Toast.makeText(ctx, R.string.error_seleccionar_mesa, Toast.LENGTH_LONG);
										toast.setGravity(Gravity.CENTER, 0, -100);
										if(!prefs.getBoolean("modo_color", true)) toast.getView().setBackgroundColor(Color.RED);
										toast.show();
									} else {
										ArrayList<Mesa> mesas = XMLmesas.getMesasByNumero(Integer.parseInt(mesaString));
										if (mesas.size() == 0)
											UtilsGlop.showAlertDialog(ctx, R.string.aviso_picker_mesa_no_esta_en_salon);
										else if (mesas.size() == 1) {
											// Obtenemos el objeto MESA a partir del seleccionado
											Mesa mesaDestino = mesas.get(0);
											if (mesaOrigen.getNumeroMesa() != mesaDestino.getNumeroMesa()) pedimosMesaYtraspasamosLinea(mesaDestino);
											else {
												Toast toast = Toast.makeText(ctx, R.string.aviso_traspasar_mesa_prohibido, Toast.LENGTH_LONG);
												toast.setGravity(Gravity.CENTER, 0, -100);
												if(!prefs.getBoolean("modo_color", true)) toast.getView().setBackgroundColor(Color.RED);
												toast.show();
											}
										} else {
											// El mismo num -> Varios Salones
											// Mostramos un Dialog para que seleccione la mesa que quiere traspasar
											CharSequence[] salones = XMLmesas.getDescripcionSalones(mesas);
											AlertDialog.Builder builderSalon = new AlertDialog.Builder(ctx);
											builderSalon.setTitle(R.string.picker_seleccionar_salon);
											builderSalon.setCancelable(false);
											builderSalon.setItems(salones, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int item) {
													if (!UtilsNetwork.isDeviceWifi(ctx) && !UtilsApp.isVersionDemo()) {
														Log.e("MENU_ACTIVITY_IMAGENES", "btnOpcionesMesa.setOnClickListener NOOO TIENE WIFI");

														Toast toast = Toast.makeText(ctx, R.string.error_WIFI_traspaso_linea, Toast.LENGTH_LONG);
														toast.setGravity(Gravity.CENTER, 0, -100);
														if(!prefs.getBoolean("modo_color", true)) toast.getView().setBackgroundColor(Color.RED);
														toast.show();
														wifiOK = false;
													} else {
														Log.e("MENU_ACTIVITY_IMAGENES", "btnOpcionesMesa.traspasarlinea TIENE WIFI");
														// Obtenemos el objeto MESA a partir del seleccionado
														Mesa mesaDestino = mesas.get(item);
														if (mesaOrigen.getNumeroMesa() != mesaDestino.getNumeroMesa())
															pedimosMesaYtraspasamosLinea(mesaDestino);
														else if (mesaOrigen.getIdSalon() != mesaDestino.getIdSalon())
															pedimosMesaYtraspasamosLinea(mesaDestino);
														else {
															Toast toast = Toast.makeText(ctx, R.string.aviso_traspasar_mesa_prohibido, Toast.LENGTH_LONG);
															toast.setGravity(Gravity.CENTER, 0, -100);
															if(!prefs.getBoolean("modo_color", true)) toast.getView().setBackgroundColor(Color.RED);
															toast.show();
														}
													}
												}
											});
											AlertDialog alert = builderSalon.create();
											alert.show();
											alert.getWindow().setGravity(Gravity.CENTER);
										}
										mesaDialog.dismiss();
									}
								}
							});

							btnCancelar2.setOnClickListener(new View.OnClickListener()
							{
								public void onClick(View v)
								{
									mesaDialog.dismiss();
								}
							});

						}
					}
				}
			});

			btnCancelar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					alertDialog.dismiss();
				}
			});

		}
	}

	/**
	 * Moves the whole of mesaOrigen to a table chosen by number, with salon choice when the number
	 * is repeated.
	 */
	private void traspasarMesa(final Mesa mesaOrigen)
	{
			// Mostrar dialog para seleccionar mesa
			LayoutInflater li = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
			View promptsView;
			if (prefs.getBoolean("modo_color", true)) promptsView = li.inflate(R.layout.picker_mesa_claro, (ViewGroup) findViewById(R.id.picker_mesa));
			else promptsView = li.inflate(R.layout.picker_mesa, (ViewGroup) findViewById(R.id.picker_mesa));

			final Context mContext = ctx;
			AlertDialog.Builder pickerMesa = new AlertDialog.Builder(mContext);
			pickerMesa.setView(promptsView);

			final AlertDialog alertDialog = pickerMesa.create();
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			alertDialog.getWindow().setGravity(Gravity.CENTER);
			alertDialog.show();

			TextView lblPicker = promptsView.findViewById(R.id.lblPicker);
			lblPicker.setText(R.string.picker_traspasar_mesa_numero);

			final EditText txtPicker = promptsView.findViewById(R.id.txtPicker);

			final Button btnAceptar = promptsView.findViewById(R.id.btnPickerAceptar);
			final Button btnCancelar = promptsView.findViewById(R.id.btnPickerCancelar);

			btnAceptar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Log.e("PantallaImagenes", "traspasarmesa aceptaronclick");
					// traspasarMesa checks wifi before reading the number. wifiOK records the
					// result, true or false.
					if (!UtilsNetwork.isDeviceWifi(ctx) && !UtilsApp.isVersionDemo())
					{
						Log.e("PantallaImagenes", "btnMenuOpciones1.setOnLongClickListener NOOO TIENE WIFI");
						Toast toast = Toast.makeText(ctx, R.string.error_WIFI_opciones_mesa, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, -100);
						if(!prefs.getBoolean("modo_color", true)) toast.getView().setBackgroundColor(Color.RED);
						toast.show();
						wifiOK = false;
					} else {
						wifiOK = true;
						String mesaNumeroString = txtPicker.getText().toString();
						// Non-digits are dropped, so "12a" looks up table 12. Input with no digits
						// leaves the picker open.
						mesaNumeroString = mesaNumeroString.replaceAll("\\D+", "");
						if (!mesaNumeroString.equals(""))
						{
							final ArrayList<Mesa> mesas = XMLmesas.getMesasByNumero(Integer.parseInt(mesaNumeroString));
							if (!mesaNumeroString.equals(""))
							{
								if (mesas.size() == 0) UtilsGlop.showAlertDialog(mContext, R.string.aviso_picker_mesa_no_esta_en_salon);
								else if (mesas.size() == 1)
								{
									// Obtenemos el objeto MESA a partir del seleccionado
									mesaDestino = mesas.get(0);
									if (mesaOrigen.getNumeroMesa() != mesaDestino.getNumeroMesa())
									{
										// opcXML must hold 6 before pideXML is started so the task
										// sees this order.
										opcXML = 6;
										Log.d("MENU_ACTIVITY_IMAGENES","TraspasarMesa(): Aceptar.onClick: Cambiando opcXML = 6 | Enviando pideXML");
										new pideXML().executeOnExecutor(pideXML.THREAD_POOL_EXECUTOR);
									}
									else
									{
										Toast toast = Toast.makeText(ctx, R.string.aviso_traspasar_mesa_prohibido, Toast.LENGTH_LONG);
										toast.setGravity(Gravity.CENTER, 0, -100);
										if(!prefs.getBoolean("modo_color", true)) toast.getView().setBackgroundColor(Color.RED);
										toast.show();
									}
								} else
								{
									// El mismo num -> Varios Salones
									// Mostramos un Dialog para que seleccione la mesa que quiere traspasar
									CharSequence[] salones = XMLmesas.getDescripcionSalones(mesas);
									AlertDialog.Builder builderSalon = new AlertDialog.Builder(mContext);
									builderSalon.setTitle(R.string.picker_seleccionar_salon);
									builderSalon.setItems(salones, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int item)
										{
											// Obtenemos el objeto MESA a partir del seleccionado
											mesaDestino = mesas.get(item);
											// Moving is refused only when both number and salon
											// match. The same number in another salon is a valid
											// destination.
											if (mesaOrigen.getNumeroMesa() == mesaDestino.getNumeroMesa() &&
													mesaOrigen.getIdSalon() == mesaDestino.getIdSalon())
											{
												Toast toast = Toast.makeText(ctx, R.string.aviso_traspasar_mesa_prohibido, Toast.LENGTH_LONG);
												toast.setGravity(Gravity.CENTER, 0, -100);
												if(!prefs.getBoolean("modo_color", true)) toast.getView().setBackgroundColor(Color.RED);
												toast.show();
											} else
											{
												// Pedimos la mesa DESTINO al servidor
												String respuesta_Destino = UtilsConsultasGlop.ordenGlop_PedirMesa(mesaDestino);
												// Any reply other than "[G_RESP=01]" counts as the
												// destination being free. That exact reply means the
												// table is locked.
												if (!respuesta_Destino.equals("[G_RESP=01]"))
												{
													progDialog_OpcionesMesaTask = ProgressDialog.show(ctx, "",
															getResources().getString(R.string.progress_bar_intentando_conectar), true, false);
													// procedencia is set before the task starts, so
													// OpcionesMesaTask reads 1 for this call. The
													// progress dialog is shown first and stays up while
													// the task runs.
													opcionesMesaTask_procedencia = 1;
													new OpcionesMesaTask().executeOnExecutor(OpcionesMesaTask.THREAD_POOL_EXECUTOR, mesa);
												} else
												{
													// Mesa bloqueada
													UtilsGlop.showAlertDialog(ctx, R.string.ordenes_mesa_bloqueada);
												}
											}
										}
									});
									AlertDialog alert = builderSalon.create();
									alert.show();
									alert.getWindow().setGravity(Gravity.CENTER);
								}
							}
							// Only reached when digits were entered. An empty entry leaves the
							// dialog showing.
							alertDialog.dismiss();
						}
					}
				}
			});

			btnCancelar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					alertDialog.dismiss();
				}
			});
	}

	/**
	 * Index into ticket.getTickets_lin() of the line that traspasarLinea moves.
	 */
	int lineaResaltada;
}
