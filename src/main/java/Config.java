public class Config {
    public int
            speed,
            bonus,
            duration,
            count,
            limit,
            step,
            delay;

    public Config(int speed, int count, int limit) {
        this.speed = speed;
        this.count = count;
        this.limit = limit;
    }
}
