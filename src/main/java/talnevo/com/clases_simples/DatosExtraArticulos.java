/*
 * Holds an article's extra data: an extended description, lists of related articles and URLS
 * entries, and two Tipo values, set either by the full constructor or by setters.
 */
package talnevo.com.clases_simples;

import java.util.ArrayList;

public class DatosExtraArticulos {

    private String descAmpliada;
    private ArrayList<ArticuloRelacionado> relacionados;
    private ArrayList<URLS> urls;
    private Tipo tipo1;
    private Tipo tipo2;

    public DatosExtraArticulos() {
    }

    /**
     * The lists are kept by reference, so later changes the caller makes to them show through the
     * getters.
     */
    public DatosExtraArticulos(String descAmpliada, ArrayList<ArticuloRelacionado> relacionados, ArrayList<URLS> urls, Tipo tipo1, Tipo tipo2) {
        this.descAmpliada = descAmpliada;
        this.relacionados = relacionados;
        this.urls = urls;
        this.tipo1 = tipo1;
        this.tipo2 = tipo2;
    }

    public String getDescAmpliada() {
        return descAmpliada;
    }

    public void setDescAmpliada(String descAmpliada) {
        this.descAmpliada = descAmpliada;
    }

    public ArrayList<ArticuloRelacionado> getRelacionados() {
        return relacionados;
    }

    public void setRelacionados(ArrayList<ArticuloRelacionado> relacionados) {
        this.relacionados = relacionados;
    }

    /**
     * Both add methods append to the list currently set; after the no-argument constructor that
     * list is null and the add throws NullPointerException, so the full constructor or a setter
     * must supply one first.
     */
    public void addRelacionados(ArticuloRelacionado articulo) {
        this.relacionados.add(articulo);
    }

    public ArrayList<URLS> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<URLS> urls) {
        this.urls = urls;
    }

    public void addUrls(URLS urls){
        this.urls.add(urls);
    }

    public Tipo getTipo1() {
        return tipo1;
    }

    public void setTipo1(Tipo tipo1) {
        this.tipo1 = tipo1;
    }

    public Tipo getTipo2() {
        return tipo2;
    }

    public void setTipo2(Tipo tipo2) {
        this.tipo2 = tipo2;
    }
}
