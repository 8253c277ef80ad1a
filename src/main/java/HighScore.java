public class HighScore {
    public int score;
    public String name,
            date;
}
