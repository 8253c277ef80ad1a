/**
 * Plain record for a placed map object; kind and position come from the constructor.
 */
public class Config {
    public int
            kind,
            type,//物品种类; 金钱为数目
            variant,
            x,
            y,
            boxId,
            amount;

    public Config(int kind, int x, int y) {
        this.kind = kind;
        this.x = x;
        this.y = y;
    }
}
