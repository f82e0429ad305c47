package zenvito.vo2max.objects;

/**
 * One product line of the shopping cart. Utils keeps the cart in the preferences as JSON, so the
 * field names are the JSON keys it reads back.
 */
public class Carret {

    private String objectid;
    private String nom;
    private double total;
    private int unitats;

    public Carret(String objectid, String nom, double total, int unitats) {
        this.objectid = objectid;
        this.nom = nom;
        this.total = total;
        this.unitats = unitats;
    }

    public String getObjectid() {
        return objectid;
    }

    public String getNom() {
        return nom;
    }

    public double getTotal() {
        return total;
    }

    public int getUnitats() {
        return unitats;
    }

    /**
     * Units are the only field that changes after creation. A line can drop to zero units and
     * still stay in the cart.
     */
    public void setUnitats(int unitats) {
        this.unitats = unitats;
    }
}
