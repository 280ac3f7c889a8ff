/*
 * Wraps one verse id, the same integer kept in the Verses table's idVerse column.
 */
package pelvovex.miversiculodiario.Model;

public class Verses
{
    private int idVerse;

    public Verses(int idVerse)
    {
        this.idVerse = idVerse;
    }

    public int getIdVerse()
    {
        return idVerse;
    }

    public void setIdVerse(int idVerse)
    {
        this.idVerse = idVerse;
    }
}
