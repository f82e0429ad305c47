package zenvito.vo2max.objects;

/**
 * One user of the users cache that Utils keeps in the preferences as JSON; the field names are the
 * JSON keys it reads back.
 */
public class Usuari {

    private String objectid;
    private String nom;
    private String cognoms;
    private String foto;
    /**
     * Picks the chat bubble background: 7 gives layout_fons_shadow_xat7 and 2 gives xat2. A
     * missing value is 0.
     */
    private int color;
    private String idioma;

    /**
     * Leaves every text field null and color at 0.
     */
    public Usuari() {
    }

    public Usuari(String objectid, String nom, String cognoms, String foto, int color, String idioma) {
        this.objectid = objectid;
        this.nom = nom;
        this.cognoms = cognoms;
        this.foto = foto;
        this.color = color;
        this.idioma = idioma;
    }

    public String getObjectid() {
        return objectid;
    }

    public String getNom() {
        return nom;
    }

    public String getFoto() {
        return foto;
    }

    public int getColor() {
        return color;
    }

    public String getIdioma() {
        return idioma;
    }
}
