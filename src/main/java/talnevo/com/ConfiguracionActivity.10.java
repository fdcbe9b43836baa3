package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLsalones;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Salon;
import java.io.File;
import java.util.ArrayList;

import telnedex.gd2017.R;

/**
 * Settings screen that opens three dialogs: display mode and images, version info, and a cache
 * reset that restarts from SplashActivity.
 */
public class ConfiguracionActivity extends Activity {
	
	private SharedPreferences editor;

	private final Context ctx=this;
	private SharedPreferences prefs;


    private ProgressDialog progDialog_CopyFilesTask;
    String nameFile;
    private int opcion;


	
	
	/**
	 * Builds the display-mode dialog. Changes are saved only when Aceptar is pressed with enough
	 * WiFi or in the demo build, except the labels checkbox, which saves on every click. Assigns
	 * prefs, which the other two dialogs also read.
	 */
	public void muestraAlertDialogImagen() {
		File folderArt = new File(UtilsGlop.SDcardPathTalneVoImagenesArticulos);
		File folderFam = new File(UtilsGlop.SDcardPathTalneVoImagenesFamilias);

		File folderArtOLD = new File(UtilsGlop.SDcardPathTalneVo +"OLDimagenesArt/");
		File folderFamOLD = new File(UtilsGlop.SDcardPathTalneVo +"OLDimagenesFam/");

		LayoutInflater factory = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View textEntryView;
		textEntryView = factory.inflate(R.layout.configuracion_imagen, (ViewGroup) findViewById(R.id.picker_clean_memoria_cache));

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setView(textEntryView);

		final AlertDialog alertDialogMemoriaCache = builder.create();
        alertDialogMemoriaCache.show();
		
		final Button btnAceptar;
		btnAceptar= (Button) textEntryView.findViewById(R.id.btnPickerAceptar);
		TextView lblPicker = (TextView) textEntryView.findViewById(R.id.lblPicker);

		final RadioButton radioSinImagenes;
		final RadioButton radioConImagenes;
		final RadioButton rbClaro;
		final RadioButton rbModoOscuro;
		final RadioButton rbModoHosteleria;
		final RadioButton rbModoComercio;
		final CheckBox cbTodasNotas;
		final TextView lblTitulo;
		final View divTitulo;
		final CheckBox zonasNotas;
        final TextView txtAviso;
		radioSinImagenes =(RadioButton) textEntryView.findViewById(R.id.radio0);
		radioConImagenes =(RadioButton) textEntryView.findViewById(R.id.radio1);
		rbClaro= (RadioButton) textEntryView.findViewById(R.id.rbModoClaro);
		rbModoOscuro=(RadioButton) textEntryView.findViewById(R.id.rbModoOscuro);
		rbModoHosteleria=(RadioButton) textEntryView.findViewById(R.id.rbModoHosteleria);
		rbModoComercio=(RadioButton) textEntryView.findViewById(R.id.rbModoComercio);
		cbTodasNotas=(CheckBox) textEntryView.findViewById(R.id.cbTodasNotas);
		lblTitulo=(TextView) textEntryView.findViewById(R.id.textView9);
		divTitulo=(View) textEntryView.findViewById(R.id.view35);
		zonasNotas=(CheckBox) textEntryView.findViewById(R.id.cbZonaNotas);
        txtAviso = (TextView) textEntryView.findViewById(R.id.txtAviso);
		txtAviso.setText("");

		// prefs must be set before any listener below runs, and before
		// muestraAlertDialogInformacion or muestraAlertDialogMemoriaCache is shown.
		prefs = this.getSharedPreferences(UtilsGlop.sharedPreferences, 0);


		final CheckBox img;
		final CheckBox imgFamilias;
		final TextView aviso = txtAviso;
		final CheckBox mostrarEtiquetas;
		final RadioButton mostrarImg;
		final Boolean mostrarEtiquetasPref;
		img =(CheckBox) textEntryView.findViewById(R.id.txtImg);
		imgFamilias =(CheckBox) textEntryView.findViewById(R.id.txtImgFamilias);
		mostrarEtiquetas=(CheckBox) textEntryView.findViewById(R.id.CheckBox01);
		mostrarImg =(RadioButton) textEntryView.findViewById(R.id.radio2);
		mostrarEtiquetasPref = this.prefs.getBoolean("mostrarEtiquetas", true);

        //Compruebo tamaño de pantalla para saber si puede usar modo imagenes
        if (!tienePantallaGrande()) {
            radioConImagenes.setVisibility(View.GONE);
        }

		if(mostrarEtiquetasPref) {
			mostrarEtiquetas.setChecked(true);
		} else {
			mostrarEtiquetas.setChecked(false);
		}
		// The checkbox names and keys cross: cbTodasNotas holds "zonas_notas" and zonasNotas holds
		// "mostrar_notas". Keep the same pairing here and in the Aceptar handler.
		if(this.prefs.getBoolean("zonas_notas", false)) {
			cbTodasNotas.setChecked(true);
		} else {
			cbTodasNotas.setChecked(false);
		}
		if(this.prefs.getBoolean("mostrar_notas", false)) {
			zonasNotas.setChecked(true);
		} else {
			zonasNotas.setChecked(false);
		}

		if (UtilsApp.isVersionDemo()) {
			img.setVisibility(View.INVISIBLE);
			imgFamilias.setVisibility(View.INVISIBLE);
		}

		// Saves immediately, not on Aceptar, so this change stays even if the dialog is then
		// closed without accepting.
		mostrarEtiquetas.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				SharedPreferences.Editor editor;
				editor = prefs.edit();
				if(mostrarEtiquetas.isChecked()==false) {
					editor.putBoolean("mostrarEtiquetas", false);
				} else {
					editor.putBoolean("mostrarEtiquetas", true);
				}
				editor.commit();
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Proceso finalizado");
                builder.setMessage("Proceso finalizado correctamente.");
                builder.setPositiveButton("Aceptar", null);
                builder.show();
			}
		});
		radioSinImagenes.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				img.setVisibility(View.INVISIBLE);
				imgFamilias.setVisibility(View.INVISIBLE);
				mostrarEtiquetas.setVisibility(View.INVISIBLE);
                aviso.setText("");
			}
		});
		mostrarImg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mostrarEtiquetas.setVisibility(View.VISIBLE);
				img.setVisibility(View.VISIBLE);
				imgFamilias.setVisibility(View.VISIBLE);
			}
		});
		radioConImagenes.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Checks the screen size again as well as hiding the radio button, so this mode
				// cannot be picked on a small screen.
				if (tienePantallaGrande()) {
                    mostrarEtiquetas.setVisibility(View.VISIBLE);
                    if (UtilsApp.isVersionDemo()) {
                        aviso.setText(getResources().getString(R.string.aviso_cargar_img_demo));
                    } else {
                        img.setVisibility(View.VISIBLE);
                        imgFamilias.setVisibility(View.VISIBLE);
                    }
                } else {
                    radioConImagenes.setChecked(false);
                    radioSinImagenes.setChecked(true);
                    prefs.edit().putInt("selecModo", 0);
                    Toast toast;
                    toast = Toast.makeText(ctx, "El modo imágenes no se puede usar en dispositivos pequeños", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, -100);
                    toast.show();
                }
			}
		});

		img.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				aviso.setText("");
                if (img.isChecked()) {
                    // The two image checkboxes lock each other, so only one download kind is
                    // picked at a time.
                    imgFamilias.setEnabled(false);
                    muestraDialogCargarManual(true, aviso);
                    Log.e("ConfiguracionaActivity ", "imgArticulos");
                } else {
                    imgFamilias.setEnabled(true);
                    aviso.setText("");
                    UtilsApp.setCargarArticulos(false);
                }
			}
		});
		imgFamilias.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (imgFamilias.isChecked()) {
                    img.setEnabled(false);
                    muestraDialogCargarManual(false, aviso);
                    Log.e("ConfiguracionaActivity ", "imgfamilias");
                }   else {
                    img.setEnabled(true);
                    aviso.setText("");
                    UtilsApp.setCargarFamilias(false);
                }
			}
		});

		// mostrarImagenesMovil wins over selecModo. A selecModo other than 0 or 1 leaves none of
		// the three mode radios checked.
		if (prefs.getBoolean("mostrarImagenesMovil", false)) {
			mostrarImg.setChecked(true);
		} else {
			if (prefs.getInt("selecModo", 0)==0) {
				radioSinImagenes.setChecked(true);
			} else if (prefs.getInt("selecModo", 0)==1) {

				radioConImagenes.setChecked(true);
				
			}
		}
		

		if (prefs.getBoolean("modo_color", true)) {
			rbClaro.setChecked(true);
			rbModoOscuro.setChecked(false);
		} else {
			rbClaro.setChecked(false);
			rbModoOscuro.setChecked(true);
		}

		if(prefs.getInt("modo_comercio", 0)==1) {
			rbModoComercio.setChecked(true);
			rbModoHosteleria.setChecked(false);
		} else {
			rbModoComercio.setChecked(false);
			rbModoHosteleria.setChecked(true);
		}

		
		// Snapshot of the mode as the dialog opened. Aceptar compares it with the new choice to
		// decide whether the tables need re-laying out.
		final Boolean isCheckedR1;
		final Boolean isCheckedR2;
		final Boolean mostrarImg_isChecked;
		isCheckedR1 = radioSinImagenes.isChecked();
		isCheckedR2 = radioConImagenes.isChecked();
		mostrarImg_isChecked = mostrarImg.isChecked();

		if(radioSinImagenes.isChecked()) {
			img.setVisibility(View.INVISIBLE);
			imgFamilias.setVisibility(View.INVISIBLE);
			mostrarEtiquetas.setVisibility(View.INVISIBLE);
		}
		if(radioConImagenes.isChecked() && !UtilsApp.isVersionDemo()) {
			img.setVisibility(View.VISIBLE);
			imgFamilias.setVisibility(View.VISIBLE);
			mostrarEtiquetas.setVisibility(View.VISIBLE);
        }
		if(mostrarImg_isChecked) {
			img.setVisibility(View.VISIBLE);
			imgFamilias.setVisibility(View.VISIBLE);
			mostrarEtiquetas.setVisibility(View.VISIBLE);
        }
		
		
		   // Returns false, so the long press is not reported as consumed.
		   lblPicker.setOnLongClickListener(new View.OnLongClickListener() {
	            public boolean onLongClick(View v) {
	            	Intent mainIntent = new Intent(ctx, ImportarRapido.class);
	    			startActivity(mainIntent);
	                return false;
	            }                
	        });
		   
	        final RadioButton rbComercio;
	        final RadioButton rbHosteleria;
	        rbComercio = rbModoComercio;
	        rbHosteleria = rbModoHosteleria;
			btnAceptar.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
		  			//Comprobación si tiene WIFI para actualizar
	    			if (UtilsNetwork.nivelDelWifiActual()<=1 && !UtilsApp.isVersionDemo()) {
	    				Log.e("ConfiguracionActivity.btnPickerAceptar", "onclick: NOOO TIENE WIFI");
	    				Toast toast;
		    			toast = Toast.makeText(ctx, R.string.error_WIFI_configuracion_aceptar, Toast.LENGTH_LONG);
		    			toast.setGravity(Gravity.CENTER, 0, -100);	
		    			// Red background only in dark mode, where modo_color is false.
		    			if (prefs.getBoolean("modo_color", true)==false) {
							toast.getView().setBackgroundColor(Color.RED);
						}
		    			  toast.show();
					} else {
						Log.e("ConfiguracionActivity.btnPickerAceptar", "onclick: TIENE WIFI");

	    			SharedPreferences.Editor editor;

	    			if (cbTodasNotas.isChecked()) {
	    				editor = prefs.edit();
	   				 	editor.putBoolean("zonas_notas", true);
	   			        editor.commit();	
					} else {
						editor = prefs.edit();
		   				 editor.putBoolean("zonas_notas", false);
		   			     editor.commit();	
					}
	    			if (zonasNotas.isChecked()) {
	    				editor = prefs.edit();
	   				 	editor.putBoolean("mostrar_notas", true);
	   			        editor.commit();	
					} else {
						editor = prefs.edit();
		   				 editor.putBoolean("mostrar_notas", false);
		   			     editor.commit();	
					}

                    //Comprobamos el modo selecionado para grabarlo
	    			if(radioSinImagenes.isChecked()) {//Modo solo datos
	    				editor = prefs.edit();
	   				 	editor.putInt("selecModo", 0);
						editor.putBoolean("mostrarImagenesMovil", false);
	   			        editor.commit();
	   			        alertDialogMemoriaCache.dismiss();

                        //Si antes estaba el modo imagenes, se reordenan las mesas en salones
                        if (!isCheckedR1 && isCheckedR2) {
                            ordenarSalones();
                        }
   			        	
					} else if(radioConImagenes.isChecked()) {
	    				editor = prefs.edit();
	    			    // selecModo 1 is stored only on a large screen. Otherwise it falls back to
	    			    // 0.
	    			    if (tienePantallaGrande())
	    				    {editor.putInt("selecModo", 1);}
	    			    else
	    				    {editor.putInt("selecModo", 0);}
                            
                        //Si cambio de modo sin imagen a modo con imagenes tengo que ordenar mesas en salones
						if (isCheckedR2!=true) {
                            ordenarSalones();
						}

						editor.putBoolean("mostrarImagenesMovil", false);
	   			        editor.commit();
						alertDialogMemoriaCache.dismiss();

						
					} else if(mostrarImg.isChecked()) {//Modo mostrar imagenes descargadas
						editor = prefs.edit();
	   				 	editor.putInt("selecModo", 0);
						editor.putBoolean("mostrarImagenesMovil", true);
	   			        editor.commit();
					}
					
					// Colour and business mode are saved whichever display mode was chosen. If
					// neither business radio is checked, modo_comercio keeps its old value.
					editor = prefs.edit();
					editor.putBoolean("modo_color", rbClaro.isChecked());

					if (rbComercio.isChecked()) {
						editor.putInt("modo_comercio", 1);
					} else if (rbHosteleria.isChecked()) {
						editor.putInt("modo_comercio", 0);
					}
					
					editor.commit();
					
					// The demo build never downloads images; it only shows a toast.
					if (UtilsApp.isVersionDemo()) {
						Toast toast;
				    			toast = Toast.makeText(ctx, "Version Demo", Toast.LENGTH_SHORT);
				    			toast.setGravity(Gravity.CENTER, 0, -100);
				    	        toast.show(); 
					} else {
                        opcion = 1;

                    // If both image boxes were somehow checked, articles win over families.
                    if (img.isChecked()) {
                        Log.e("ConfiguracionActivity.btnPickerAceptar.setOnClickListener", "Fotos articulos");
                        UtilsApp.setesFamilia(false);
                        nameFile = "[GET_XML=26]";
                        String tituloProgreso = getResources().getString(R.string.progress_bar_imagenes);
                        // Indeterminate and not cancellable. It is registered with UtilsApp before
                        // the task starts.
                        progDialog_CopyFilesTask =ProgressDialog.show(ctx, tituloProgreso,
                                "Este proceso puede tardar varios minutos", true,false);
                        UtilsApp.setdialog(progDialog_CopyFilesTask);

                        Log.e("ConfiguracionActivity UtilsConsultaGlop","SALGO ELSE IF");
                        Reconectask reconecTask = new Reconectask();
                        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it
                        // behind other AsyncTasks on the default serial executor.
                        reconecTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else if (imgFamilias.isChecked()) {
                        Log.e("ConfiguracionActivity.btnPickerAceptar.setOnClickListener", "Fotos Familias");
                        UtilsApp.setesFamilia(true);
                        nameFile = "[GET_XML=27]";
                        String tituloProgreso = getResources().getString(R.string.progress_bar_familias);
                        progDialog_CopyFilesTask = ProgressDialog.show(ctx, tituloProgreso,
                                "Este proceso puede tardar varios minutos", true, false);
                        UtilsApp.setdialog(progDialog_CopyFilesTask);

                        Log.e("ConfiguracionActivity UtilsConsultaGlop","SALGO ELSE IF");
                        Reconectask reconecTask = new Reconectask();
                        reconecTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        lanzaIntentConfiguracionActivity();
                    }

					}
        	}
			}
			});
	}

    /**
     * Re-lays out every salon as a grid starting at (25,25), 150 apart on both axes, then writes
     * the salons back. Example with mesasPorFila 3: the tables go at (25,25), (175,25) and
     * (325,25), and the fourth starts the next row at (25,175).
     */
    public void ordenarSalones() {
        Salon salon;
        ArrayList<Mesa> mesasEnSalon;
        ArrayList<Salon> salones;
        salones = XMLsalones.readSalonesDisenyoXML();
        int posicionX, posicionY;
        posicionX = 25;
        posicionY = 25;
        // paso counts the table's place in the current row, starting at 1. posicionX, posicionY
        // and paso are set once before the loop, so each salon continues from where the previous
        // one stopped.
        int paso = 1;
        for (int i=0; i<salones.size(); i++) {
            salon = salones.get(i);
            mesasEnSalon = salon.getMesasEnSalon();
            for (int k=0; k<mesasEnSalon.size(); k++) {
                // The table that fills the row is placed first, then the cursor moves down one row
                // and back to X 25. If mesasPorFila is 0 or less, it never equals paso and every
                // table stays in one row.
                if (salon.getMesasPorFila()==paso) {
                    mesasEnSalon.get(k).setX(posicionX);
                    mesasEnSalon.get(k).setY(posicionY);
                    // Table height and width are set only when a row fills. A salon with fewer
                    // tables than mesasPorFila keeps its previous size.
                    salon.setMesaAlto(150);
                    salon.setMesaAncho(140);
                    posicionY+=150;
                    paso = 1;
                    posicionX = 25;
                } else {
                    mesasEnSalon.get(k).setX(posicionX);
                    mesasEnSalon.get(k).setY(posicionY);
                    posicionX+=150;
                    paso++;
                }
            }
            salon.setMesasEnSalon(mesasEnSalon);
            salones.set(i, salon);
        }
        XMLsalones.writeSalonesDisenyoXML(salones, false);
    }

    /**
     * Shows the version info dialog, with a light or dark layout chosen by modo_color.
     */
    public void muestraAlertDialogInformacion() {
		LayoutInflater factory = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View textEntryView;
		if (prefs.getBoolean("modo_color", true)) {
			textEntryView = factory.inflate(R.layout.picker_generico_1_boton_claro, (ViewGroup) findViewById(R.id.picker_generico));
		} else {
			textEntryView = factory.inflate(R.layout.picker_generico_1_boton, (ViewGroup) findViewById(R.id.picker_generico));
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		
		builder.setView(textEntryView);

		final AlertDialog alertDialog = builder.create();
        alertDialog.show();
		
		TextView lblPickerTitulo = (TextView) textEntryView.findViewById(R.id.lblPickerTitulo);
		TextView lblContenido = (TextView) textEntryView.findViewById(R.id.lblContenido);
		final Button btnAceptar = (Button) textEntryView.findViewById(R.id.btnPickerAceptar);
		
		// "7.1.4" is passed as the format argument of both strings.
		lblPickerTitulo.setText(getResources().getString(R.string.picker_version, "7.1.4"));
		lblContenido.setText(Html.fromHtml(getResources().getString(R.string.info, "7.1.4")));
		lblPickerTitulo.setGravity(Gravity.CENTER);
		
		btnAceptar.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
            	alertDialog.dismiss();
            }
        });
	}

    /**
     * Offers a database reload. When the box is checked and Aceptar is pressed, it sets cargarBD,
     * disconnects, and restarts from SplashActivity.
     */
    public void muestraAlertDialogMemoriaCache() {
        LayoutInflater factory = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View textEntryView;
        textEntryView = factory.inflate(R.layout.picker_clean_memoria_cache, (ViewGroup) findViewById(R.id.picker_clean_memoria_cache));

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        builder.setView(textEntryView);

        final AlertDialog alertDialogMemoriaCache = builder.create();
        alertDialogMemoriaCache.show();

        TextView lblPickerTitulo = (TextView) textEntryView.findViewById(R.id.lblPicker);
        final Button btnAceptar = (Button) textEntryView.findViewById(R.id.btnPickerAceptar);
        final CheckBox chkBox = (CheckBox) textEntryView.findViewById(R.id.txtImgFamilias);


        lblPickerTitulo.setText(getResources().getString(R.string.memoria_cache_picker_title, "7.1.4"));

        btnAceptar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                //Comprobación si tiene WIFI para actualizar
                if (UtilsNetwork.nivelDelWifiActual()<=1 && !UtilsApp.isVersionDemo()) {
                    Log.e("ConfiguracionActivity.muestraAlertDialogMemoriaCache().onclick", "onclick: NOOO TIENE WIFI");
                    Toast toast;
                    toast = Toast.makeText(ctx, R.string.error_WIFI_actualizar_bd, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, -100);
                    if (prefs.getBoolean("modo_color", true)==false) {
                        toast.getView().setBackgroundColor(Color.RED);
                    }
                    toast.show();
                } else {

                    Log.e("ConfiguracionActivity.muestraAlertDialogMemoriaCache().onclick", "onclick: TIENE WIFI");
                    if (chkBox.isChecked()) {
                        SharedPreferences.Editor editor;
                        alertDialogMemoriaCache.dismiss();

                        //Indicamos que al aceptar se carguen bd
                        editor = prefs.edit();
                        // commit() writes synchronously, so the flag is stored before this
                        // activity finishes and SplashActivity starts.
                        editor.putBoolean("cargarBD", true);
                        editor.commit();

                        UtilsConsultasGlop.disconnect();

                        finish();
                        Intent mainIntent = new Intent(ctx, SplashActivity.class);
                        startActivity(mainIntent);
                    } else {
                        alertDialogMemoriaCache.dismiss();

                    }
                }
            }
        });
    }

}
