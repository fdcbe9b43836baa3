/*
 * Holds a reference to a related article as plain strings: its id, an order value and a family id,
 * stored without parsing or checks. The two-argument constructor fills id and order; the family id
 * is set only through its setter.
 */
package talnevo.com.clases_simples;

public class ArticuloRelacionado {
    private String idArticuloRel;
    private String orden;

    public ArticuloRelacionado() {
    }

    public ArticuloRelacionado(String idArticuloRel, String orden) {
        this.idArticuloRel = idArticuloRel;
        this.orden = orden;
    }

    public String getIdArticuloRel() {
        return idArticuloRel;
    }

    public void setIdArticuloRel(String idArticulo) {
        this.idArticuloRel = idArticulo;
    }

    public String getOrden() {
        return orden;
    }

    public void setOrden(String orden) {
        this.orden = orden;
    }

    private String idFamilia;

    public String getIdFamilia() {
        return idFamilia;
    }

    public void setIdFamilia(String idFamilia) {
        this.idFamilia = idFamilia;
    }
}
