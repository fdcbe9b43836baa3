/*
 * Builds the JSON payment text for a ticket: either a bare amount (createJsonImporte, payment_type
 * 2) or a payment of the lines checked in the partial-payment adapter (createJson, payment_type
 * 1). createJson reads the selection from the static adapter in MenuActivityImagenes and replaces
 * the ticket's lines with the selected ones. It then folds child lines marked "(+)" into their
 * parent's extras and writes them as nested detail arrays. Both methods build the text by string
 * concatenation: descriptions go through JSONObject.quote, while ids and amounts are inserted as
 * plain text inside quotes. The ticket passed to createJson is changed, and afterwards it holds
 * only the selected lines.
 */
package talnevo.com.android_xml;

import android.content.Context;

import org.json.JSONObject;

import talnevo.com.MenuActivityImagenes;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;
import talnevo.com.clases_simples.TB_Ticket_Lin_Menu;

import java.util.ArrayList;

/**
 * Static helpers only; createJson depends on MenuActivityImagenes.adapterParcial having been
 * filled before it is called.
 */
public class JSONcobroParcial {

    /**
     * Returns a one-element JSON array with the ticket, salon and table ids, the local IP from
     * UtilsNetwork, and payment_type 2 with the amount as the only payment; no ticket lines are
     * included.
     */
    public static String createJsonImporte(TB_Ticket ticket, String payment_fp, double dropsImportpartial, double dropsImport, Context context) {
        String strJSON = "";
        String reducedFloat = "";
        // %.2f follows the default locale, which may write a decimal comma, so the comma is turned
        // into a dot for the JSON value; e.g. 7.5 can format as "7,50" and becomes "7.50".
        reducedFloat = String.format("%.2f", dropsImport);
        if (reducedFloat.contains(",")) {
            reducedFloat = reducedFloat.replace(",",".");
        }
        strJSON = "[{\"id_ticket\": \"" + ticket.getIdTicket() + "\",";
        strJSON += "\"payment_channel\": \"talnevo\",";
        strJSON += "\"ip_android\": \"" + UtilsNetwork.getIpAddress_Local(context) + "\",";
        strJSON += "\"payment_fp\": \"" + payment_fp + "\",";
        strJSON += "\"id_salon\": \"" + ticket.getIdSalon() + "\",";
        strJSON += "\"ip_android\": \"" + UtilsNetwork.getIpAddress_Local(context) + "\",";
        strJSON += "\"payment_type\": \"2\",";
        strJSON += "\"id_terminal\": \"\",";
        strJSON += "\"id_mesa\": \"" + ticket.getIdMesa() + "\",";
        strJSON += "\"payments\": {\"payment_1_amount\": \"" + reducedFloat + "\"}}]";
        return strJSON;
    }

    /**
     * Builds the payment_type 1 JSON for the lines checked in the partial-payment adapter.
     * dropsImport is a starting total and each selected line's units times unit price is added to
     * it, so passing 0 yields just the sum of the selection.
     */
    public static String createJson(TB_Ticket ticket, String payment_fp,double dropsImportpartial,double dropsImport, Context context) {
        ArrayList<TB_Ticket_Lin> lstLineasParcial = new ArrayList<>();

        //calculate the amount and collect the selected lines
        for (int i = 0; i < MenuActivityImagenes.adapterParcial.values.size(); i++) {
            // seleccionados is read with the same index as values, so both lists must stay
            // aligned. Example: selected lines of 2 × 1.50 and 1 × 3.00 with a starting
            // dropsImport of 0 give 6.00.
            if(MenuActivityImagenes.adapterParcial.seleccionados.get(i)){
                lstLineasParcial.add(MenuActivityImagenes.adapterParcial.values.get(i));
                dropsImport += MenuActivityImagenes.adapterParcial.values.get(i).getUnidades() * MenuActivityImagenes.adapterParcial.values.get(i).getImporteUd();
            }
        }

        String reducedFloat = "";
        reducedFloat = String.format("%.2f", dropsImport);
        if (reducedFloat.contains(",")) {
            reducedFloat = reducedFloat.replace(",",".");
        }

        //remove extras whose line is not among the selected lines
        for (int k = 0; k < lstLineasParcial.size(); k++) {
            for (int j = 0; j < lstLineasParcial.get(k).getArt_extras().size(); j++) {
                boolean contiene = false;
                for (int i = 0; i < lstLineasParcial.size(); i++) {
                    if(lstLineasParcial.get(k).getArt_extras().get(j).getIdLinTicket() == lstLineasParcial.get(i).getIdLinTicket()) {
                        contiene = true;
                    }
                }
                if(!contiene){
                    lstLineasParcial.get(k).getArt_extras().remove(j);
                    j = 0;
                    k = 0;
                }
            }
        }

        // From here the caller's ticket holds only the selected lines, and every later loop and
        // the output read this list.
        ticket.getTickets_lin().clear();
        ticket.getTickets_lin().addAll(lstLineasParcial);

        //save quantities
        ArrayList<Float> lstUnidadesLineasTicket = new ArrayList<>();
        ArrayList<Integer> lstLineasIds = new ArrayList<Integer>();
        // The ArrayList copy holds the same line objects, so the units restored at the end land on
        // the lines the caller sees.
        ArrayList<TB_Ticket_Lin> lstAuxTicketsLin = new ArrayList<TB_Ticket_Lin>(ticket.getTickets_lin()); //back-up for original lines
        // Ids and units are stored at matching positions, so entry j of lstUnidadesLineasTicket
        // belongs to entry j of lstLineasIds.
        for (int i = 0; i < ticket.getTickets_lin().size(); i++) {
            lstLineasIds.add(ticket.getTickets_lin().get(i).getIdLinTicket());
            lstUnidadesLineasTicket.add(ticket.getTickets_lin().get(i).getUnidades());
        }

        //collect the lines that are extras of another line and mark them with "(+)"
        ArrayList<TB_Ticket_Lin> lstAuxArticulosNormales = new ArrayList<>();
        for (int i = 0; i < ticket.getTickets_lin().size(); i++) {
            try {
                // An empty parent id is stored as "0" so Integer.valueOf can parse it; any other
                // non-numeric value throws, is printed by the catch, and leaves the line out of
                // the collected list.
                if (ticket.getTickets_lin().get(i).getIdParentLin().equals("")) {
                    ticket.getTickets_lin().get(i).setIdParentLin("0");
                }
                boolean esArticuloNormal = Integer.valueOf(ticket.getTickets_lin().get(i).getIdParentLin()) > 0;
                // esMenu is true when the line is not a menu. A line is collected when its
                // description already has "(+)" or when it is a non-menu line with a parent id
                // above 0.
                boolean esMenu = false;
                if (!ticket.getTickets_lin().get(i).isEsMenu()) {
                    esMenu = true;
                }
                if(ticket.getTickets_lin().get(i).getDescripcion().contains("(+)") || (esMenu && esArticuloNormal)) {
                    lstAuxArticulosNormales.add(ticket.getTickets_lin().get(i)); //1.articulos normales ,2. (+)
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The prefix matters because the output loop skips any line whose description contains
        // "(+)", so collected lines appear only nested under their parent, never as top-level
        // ticket_lines.
        for(int i=0; i<lstAuxArticulosNormales.size(); i++){
            if (!lstAuxArticulosNormales.get(i).getDescripcion().contains("(+)")) {
                lstAuxArticulosNormales.get(i).setDescripcion("(+) " + lstAuxArticulosNormales.get(i).getDescripcion());
            }
        }

        for(int i=0; i<ticket.getTickets_lin().size(); i++){
            for (int j = 0; j < ticket.getTickets_lin().get(i).getArt_extras().size(); j++) {
                for(int k=0; k<lstAuxArticulosNormales.size(); k++) {
                    String descExtra = ticket.getTickets_lin().get(i).getArt_extras().get(j).getDescripcion().toLowerCase();
                    if(lstAuxArticulosNormales.get(k).getDescripcion().toLowerCase().contains(descExtra) &&
                            lstAuxArticulosNormales.get(k).getIdParentLin().equals(""+ticket.getTickets_lin().get(i).getIdLinTicket())) {
                        ticket.getTickets_lin().get(i).getArt_extras().get(j).setCantidad(lstAuxArticulosNormales.get(k).getUnidades());
                        ticket.getTickets_lin().get(i).getArt_extras().get(j).setIdLinTicket(lstAuxArticulosNormales.get(k).getIdLinTicket());
                    }
                }
            }
        }
        // id_linea_extra is reset for each extra of a non-menu line, so an extra with no match
        // does not keep the id found for an earlier one.
        int id_linea_extra = 0;
        for(int i=0; i<ticket.getTickets_lin().size(); i++){
            for (int j = 0; j < ticket.getTickets_lin().get(i).getArt_extras().size(); j++) {
                if(!ticket.getTickets_lin().get(i).isEsMenu()) {
                    id_linea_extra = 0;
                    for (int k = 0; k < lstAuxArticulosNormales.size(); k++) {
                        if((""+ticket.getTickets_lin().get(i).getIdLinTicket()).equals(lstAuxArticulosNormales.get(k).getIdParentLin())) {
                            String descExtra = ticket.getTickets_lin().get(i).getArt_extras().get(j).getDescripcion().toLowerCase();
                            if(lstAuxArticulosNormales.get(k).getDescripcion().toLowerCase().contains(descExtra)) {
                                id_linea_extra = lstAuxArticulosNormales.get(k).getIdLinTicket();
                            }
                        }
                    }
                    // An extra of a non-menu line is dropped when no selected extra line matches it.
                    if(id_linea_extra == 0) {
                        ticket.getTickets_lin().get(i).getArt_extras().remove(j);
                        // After a removal both indices go back to 0 so the scan continues from the
                        // first line.
                        i = 0;
                        j = 0;
                    }
                }
            }
            // id_linea_extra is not reset here: an extra of a menu article is dropped only while it
            // is still 0. A kept one is not written itself; the nested extras are the collected
            // lines whose parent is the article.
            for (int j = 0; j < ticket.getTickets_lin().get(i).getArticulosMenu().size(); j++) {
                for (int k = 0; k < ticket.getTickets_lin().get(i).getArticulosMenu().get(j).getArtExtras().size(); k++) {
                    for (int m = 0; m < lstAuxArticulosNormales.size(); m++) {
                        // For menu articles the match is by parent id only: any collected line
                        // whose parent is the article's idLinTicketMenu sets id_linea_extra,
                        // whatever its description.
                        if((""+ticket.getTickets_lin().get(i).getArticulosMenu().get(j).getIdLinTicketMenu()).equals(lstAuxArticulosNormales.get(m).getIdParentLin())) {
                            id_linea_extra = lstAuxArticulosNormales.get(m).getIdLinTicket();
                        }
                    }
                    if(id_linea_extra == 0) {
                        ticket.getTickets_lin().get(i).getArticulosMenu().get(j).getArtExtras().remove(k);
                        // The next extra of this article moved into slot k: check it there.
                        k--;
                    }
                }
            }
        }

        //create JSON
        String strJSON = "";
        // Same header as createJsonImporte but with payment_type 1 and the amount summed from the
        // selection.
        strJSON = "[{\"id_ticket\": \"" + ticket.getIdTicket() + "\",";
        strJSON += "\"payment_channel\": \"talnevo\",";
        strJSON += "\"ip_android\": \"" + UtilsNetwork.getIpAddress_Local(context) + "\",";
        strJSON += "\"payment_fp\": \"" + payment_fp + "\",";
        strJSON += "\"id_salon\": \"" + ticket.getIdSalon() + "\",";
        strJSON += "\"ip_android\": \"" + UtilsNetwork.getIpAddress_Local(context) + "\",";
        strJSON += "\"payment_type\": \"1\",";
        strJSON += "\"id_terminal\": \"\",";
        strJSON += "\"id_mesa\": \"" + ticket.getIdMesa() + "\",";
        strJSON += "\"payments\": {\"payment_1_amount\": \"" + reducedFloat + "\"}";

        // Each line is written as an object followed by "},"; entries inside detail arrays end
        // with "},{", and the trailing separator is cut after each loop.
        strJSON += ",\"ticket_lines\": [";
        for (int i = 0; i < ticket.getTickets_lin().size(); i++) { //lines

            // Lines with "(+)" are skipped here; they are written only inside their parent's
            // detail array.
            if (!ticket.getTickets_lin().get(i).getDescripcion().contains("(+)")) {

                strJSON += "{\"id_item\": \"" + ticket.getTickets_lin().get(i).getIdArticulo() + "\",";
                strJSON += "\"id_lin_ticket\": \"" + ticket.getTickets_lin().get(i).getIdLinTicket() + "\",";
                // JSONObject.quote adds the surrounding quotes and escapes characters such as
                // quotes and backslashes, so a description cannot end the string early.
                strJSON += "\"description_item\": " + JSONObject.quote(ticket.getTickets_lin().get(i).getDescripcion()) + ",";
                strJSON += "\"amount_item\": \"" + ticket.getTickets_lin().get(i).getImporteUd() + "\",";
                strJSON += "\"ud_item\": \"" + ticket.getTickets_lin().get(i).getUnidades() + "\",";
                // Unit price times units is written as the product's default text, not rounded to
                // two decimals; e.g. 1.5 × 2.0 writes "3.0".
                strJSON += "\"total_amount\": \"" + (ticket.getTickets_lin().get(i).getImporteUd() * ticket.getTickets_lin().get(i).getUnidades()) + "\"";


                //extras of lines that are not menus
                if (ticket.getTickets_lin().get(i).getArt_extras().size() > 0 && ticket.getTickets_lin().get(i).isEsMenu() == false) {
                    strJSON += ",\"detail\": [{";
                    for (int j = 0; j < ticket.getTickets_lin().get(i).getArt_extras().size(); j++) { //extras
                            if(ticket.getTickets_lin().get(i).isEsMenu() == false) {
                                strJSON += "\"id_item\": \"" + ticket.getTickets_lin().get(i).getArt_extras().get(j).getIdArticuloExtra() + "\",";
                                strJSON += "\"detail_type_product\": \"3\",";
                                strJSON += "\"description_item\": " + JSONObject.quote(ticket.getTickets_lin().get(i).getArt_extras().get(j).getDescripcion()) + ",";
                                strJSON += "\"ud_item\": \"" + ticket.getTickets_lin().get(i).getArt_extras().get(j).getCantidad() + "\",";
                                strJSON += "\"amount_item\": \"" + ticket.getTickets_lin().get(i).getArt_extras().get(j).getPrecio() + "\",";

                                //id of the line holding the extra
                                for (int k = 0; k < lstAuxArticulosNormales.size(); k++) {
                                    if((""+ticket.getTickets_lin().get(i).getIdLinTicket()).equals(lstAuxArticulosNormales.get(k).getIdParentLin())) {
                                        String descExtra = ticket.getTickets_lin().get(i).getArt_extras().get(j).getDescripcion().toLowerCase();
                                        if(lstAuxArticulosNormales.get(k).getDescripcion().toLowerCase().contains(descExtra)) { //(+)Spritte -> Spritte
                                            id_linea_extra = lstAuxArticulosNormales.get(k).getIdLinTicket();
                                        }
                                    }
                                }
                                strJSON += "\"id_lin_ticket\": \"" + id_linea_extra + "\"},{";
                            }
                    }
                    // The loop ran at least once because size > 0 was checked, so this cuts the
                    // final ",{" and leaves the closing "}" of the last extra.
                    strJSON = strJSON.substring(0,strJSON.length() - 2); //remove last
                    strJSON += "]";
                }

                //for menus
                if (ticket.getTickets_lin().get(i).isEsMenu() == true) {
                    strJSON += ",\"detail\": [{";
                    for (int j = 0; j < ticket.getTickets_lin().get(i).getArt_extras().size(); j++) { //menu extras

                        //logic for menus
                        strJSON += "\"id_item\": \"" + ticket.getTickets_lin().get(i).getArt_extras().get(j).getIdArticuloExtra() + "\",";
                        strJSON += "\"detail_type_product\": \"3\",";
                        strJSON += "\"description_item\": " + JSONObject.quote(ticket.getTickets_lin().get(i).getArt_extras().get(j).getDescripcion()) + ",";
                        strJSON += "\"ud_item\": \"" + ticket.getTickets_lin().get(i).getArt_extras().get(j).getCantidad() + "\",";
                        strJSON += "\"amount_item\": \"" + ticket.getTickets_lin().get(i).getArt_extras().get(j).getPrecio() + "\",";

                        //id of the line holding the extra
                        for (int k = 0; k < lstAuxArticulosNormales.size(); k++) {
                            if((""+ticket.getTickets_lin().get(i).getIdLinTicket()).equals(lstAuxArticulosNormales.get(k).getIdParentLin())) {
                                id_linea_extra = lstAuxArticulosNormales.get(k).getIdLinTicket();
                            }
                        }
                        //Extras within menu article
                        for (int k = 0; k < lstAuxArticulosNormales.size(); k++) {
                            if((""+ticket.getTickets_lin().get(i).getIdLinTicket()).equals(lstAuxArticulosNormales.get(k).getIdParentLin())) {
                                String descExtra = ticket.getTickets_lin().get(i).getArt_extras().get(j).getDescripcion().toLowerCase();
                                if(lstAuxArticulosNormales.get(k).getDescripcion().toLowerCase().contains(descExtra)) {
                                    id_linea_extra = lstAuxArticulosNormales.get(k).getIdLinTicket();
                                }
                            }
                        }
                        strJSON += "\"id_lin_ticket\": \"" + id_linea_extra + "\"},{";
                    }

                    //generate json for menus
                    for (int k = 0; k < ticket.getTickets_lin().get(i).getArticulosMenu().size(); k++) {

                        strJSON += "\"id_item\": \"" + ticket.getTickets_lin().get(i).getArticulosMenu().get(k).getIdArticulo() + "\",";
                        strJSON += "\"detail_type_product\": \"2\",";
                        strJSON += "\"description_item\": " + JSONObject.quote(ticket.getTickets_lin().get(i).getArticulosMenu().get(k).getDescripcion()) + ",";
                        strJSON += "\"ud_item\": \"" + ticket.getTickets_lin().get(i).getArticulosMenu().get(k).getUnidades() + "\",";
                        strJSON += "\"amount_item\": \"" + ticket.getTickets_lin().get(i).getArticulosMenu().get(k).getPrecio() + "\",";
                        strJSON += "\"id_lin_ticket\": \"" + ticket.getTickets_lin().get(i).getArticulosMenu().get(k).getIdLinTicketMenu() + "\"},{";

                        //for extras inside menu
                        if (ticket.getTickets_lin().get(i).getArticulosMenu().get(k).getArtExtras().size() > 0 && lstAuxArticulosNormales.size() > 0) {
                            // Cuts the trailing "},{" so the article object is open again and a
                            // nested detail array can be added to it.
                            strJSON = strJSON.substring(0, strJSON.length() - 3); //remove last
                            strJSON += ",\"detail\": [{";

                            if (ticket.getTickets_lin().get(i).getArticulosMenu().get(k).getArtExtras().size() > 0) { //lines
                                // The nested entries are the collected lines whose parent is the
                                // article's idLinTicketMenu, each written with its own article id,
                                // units and unit price.
                                for (int m = 0; m < lstAuxArticulosNormales.size(); m++) {
                                    if((""+ticket.getTickets_lin().get(i).getArticulosMenu().get(k).getIdLinTicketMenu()).equals(lstAuxArticulosNormales.get(m).getIdParentLin())) {
                                        id_linea_extra = lstAuxArticulosNormales.get(m).getIdLinTicket();
                                        int id_art = lstAuxArticulosNormales.get(m).getIdArticulo();
                                        float importeUd = lstAuxArticulosNormales.get(m).getImporteUd();
                                        strJSON += "\"id_item\": \"" + id_art + "\",";
                                        strJSON += "\"detail_type_product\": \"3\",";
                                        strJSON += "\"description_item\": " + JSONObject.quote(lstAuxArticulosNormales.get(m).getDescripcion()) + ",";
                                        strJSON += "\"ud_item\": \"" + lstAuxArticulosNormales.get(m).getUnidades() + "\",";
                                        strJSON += "\"amount_item\": \"" + importeUd + "\",";
                                        strJSON += "\"id_lin_ticket\": \"" + id_linea_extra + "\"},{";
                                    }
                                }
                            }

                            // Removes the last ",{" (only the "{" when nothing was nested, which
                            // leaves an empty array), then closes the nested array and the article
                            // object, and opens room for the next article.
                            strJSON = strJSON.substring(0, strJSON.length() - (strJSON.endsWith("[{") ? 1 : 2)); //remove last
                            strJSON += "]";
                            strJSON += "},{";
                        }
                    }
                    // Cuts the final ",{" left by the last extra or article entry before the array
                    // is closed.
                    strJSON = strJSON.substring(0, strJSON.length() - 2); //remove last
                    strJSON += "]";
                }
                // Closes the line object; if this is the last line written, the comma is trimmed
                // after the loop.
                strJSON += "},";
            }
        }

        // Cuts the trailing "," of the last line, if any line was written. The appended text
        // closes ticket_lines, the payment object and the outer array.
        strJSON = strJSON.substring(0, strJSON.length() - (strJSON.endsWith(",") ? 1 : 0)); //remove last
        strJSON += "]}]";


        //restore original quantities
        for(int i=0; i<lstAuxTicketsLin.size(); i++){
            for(int j=0; j<lstLineasIds.size(); j++) {
                if(lstLineasIds.get(j) == lstAuxTicketsLin.get(i).getIdLinTicket()) {
                    lstAuxTicketsLin.get(i).setUnidades(lstUnidadesLineasTicket.get(j));
                }
            }
        }
        // The ticket ends up with the copy of the selected lines, not the full original list;
        // since the copy shares the line objects, extras removed or relinked above stay changed.
        ticket.setTickets_lin(lstAuxTicketsLin);

        return strJSON;
    }
}
