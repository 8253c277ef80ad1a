/*
 * Finds a route between tile cells with an A*-style search over a Node grid built once per tile
 * map. findPath seeds the open list with the start node. It then repeatedly takes the open node
 * with the lowest totalCost via pollLowest, closes it, and opens its orthogonal neighbours that
 * lie inside the border and have no tile collision. On reaching the end it follows parent links
 * back, so the returned array runs from the end cell toward the start. Null means no path was
 * found, the input was negative, or the search was interrupted.
 */
import java.util.Vector;

// A*-style grid pathfinder across the tile map. findPath(startCol,startRow,endCol,endRow) returns the path cells from the end back toward the start.
public class PathFinder {
    Actor level;
    /**
     * Both lists persist between calls and are cleared at the start of each search; contains and
     * removeElement on them are linear scans.
     */
    Vector openList = new Vector();
    Vector closedList = new Vector();
    GameScreen game;
    /**
     * One Node per tile, indexed [column][row]. Costs and parents are overwritten as nodes are
     * opened, not reset between searches.
     */
    Node[][] nodes;

    /**
     * Sizes the grid from game.tileMap, so the map must be loaded first, and a map of another size
     * needs a new PathFinder.
     */
    public PathFinder(GameScreen game, Actor host) {
        this.game = game;
        this.level = host;

        int ncol = game.tileMap.columns;
        int nrow = game.tileMap.rows;
        nodes = new Node[ncol][nrow];
        for (int col = 0; col < ncol; col++) {
            for (int row = 0; row < nrow; row++) {
                nodes[col][row] = new Node(col, row);
            }
        }
    }

    public int[][] findPath(int startCol, int startRow, int endCol, int endRow) {
        if (startCol < 0 | startRow < 0 | endCol < 0 | endRow < 0)
            return null;
        openList.removeAllElements();
        closedList.removeAllElements();
        Node initial = nodes[startCol][startRow];
        initial.costFromStart = 0;
        initial.heuristic = Math.abs(initial.column - endCol) + Math.abs(initial.row - endRow);
        initial.totalCost = initial.costFromStart + initial.heuristic;
        // The start node is its own parent, which marks where path reconstruction stops.
        initial.parent = initial;
        openList.addElement(initial);
        int path[][] = null;
        // Offsets are {column, row}, in the order up, left, right, down.
        int[][] dir = {
                {0, -1},
                {-1, 0},
                {1, 0},
                {0, 1},
        };
        do {
            try {
                Node node = pollLowest(openList);
                openList.removeElement(node);
                closedList.addElement(node);
                for (int k = 0; k < dir.length; k++) {
                    // Neighbours on the outermost rows and columns are never opened, so paths keep
                    // one tile away from the map edge.
                    if (node.row + dir[k][1] < 1 || node.row + dir[k][1] > game.tileMap.rows - 2
                            || node.column + dir[k][0] < 1
                            || node.column + dir[k][0] > game.tileMap.columns - 2) {
                        continue;
                    }
                    Node neighbor = nodes[node.column + dir[k][0]][node.row + dir[k][1]];
                    // Closed cells and cells whose getTileCollision value is non-zero are skipped.
                    if (closedList.contains(neighbor) || game.getTileCollision(neighbor.column, neighbor.row) != 0) {
                        continue;
                    }
                    // 移动一格的消耗
                    int tentative = node.costFromStart;
                    if (dir[k][0] != 0 && dir[k][1] != 0)
                        tentative += 32;
                    else
                        tentative += 16;
                    if (!openList.contains(neighbor)) {
                        openList.addElement(neighbor);
                        neighbor.parent = node;
                        neighbor.costFromStart = tentative;
                        // The heuristic is Manhattan distance in tiles while each step costs 16.
                        // For example, from (2,2) toward (5,2), cell (3,2) gets 16 + 2 = 18.
                        neighbor.heuristic = Math.abs(neighbor.column - endCol) + Math.abs(neighbor.row - endRow);
                        neighbor.totalCost = neighbor.costFromStart + neighbor.heuristic;
                    } else if (tentative < node.costFromStart) {
                        neighbor.parent = node;
                        neighbor.costFromStart = tentative;
                        neighbor.heuristic = Math.abs(neighbor.column - endCol) + Math.abs(neighbor.row - endRow);
                        neighbor.totalCost = neighbor.costFromStart + neighbor.heuristic;
                    }
                }
                // The goal test runs after expansion. The walk back stops at the start cell or at
                // a self-parented node, and also stops if GameCanvas.enabled turns false.
                if (node.column == endCol && node.row == endRow) {
                    Vector v = new Vector();
                    Vector r = new Vector();
                    while (GameCanvas.enabled &&
                            (!(node.column == startCol && node.row == startRow) && (node.parent != node))) {
                        v.addElement(new Integer(node.column));
                        r.addElement(new Integer(node.row));
                        node = node.parent;
                    }
                    // Each path entry is {column, row}, with index 0 the end cell and the start
                    // cell excluded; a start equal to the end yields an empty array.
                    path = new int[v.size()][2];
                    for (int i1 = 0; i1 < v.size(); i1++) {
                        path[i1][0] = ((Integer) v.elementAt(i1)).intValue();
                        path[i1][1] = ((Integer) r.elementAt(i1)).intValue();
                    }
                    if (v != null)
                        v = null;
                    if (r != null)
                        r = null;
                    return path;
                }

                // An empty open list means the end is unreachable, so path is still null.
                if (openList.isEmpty()) {
                    return path;
                }
            } catch (Exception _ex) {
                _ex.printStackTrace();
                return path;
            }
        } while (GameCanvas.enabled);
        return path;
    }

    /**
     * Linear scan returning the first node with the smallest totalCost, or null for an empty
     * vector. It does not remove the node, so the caller must.
     */
    public Node pollLowest(Vector path) {
        int min = Integer.MAX_VALUE;
        Node incumbent = null;
        for (int i = 0; i < path.size(); i++) {
            int weight = ((Node) path.elementAt(i)).totalCost;
            if (min > weight) {
                incumbent = ((Node) path.elementAt(i));
                min = weight;
            }
        }
        return incumbent;
    }

    public void scanMinimum(Vector path) {
        int min = Integer.MAX_VALUE;
        Node incumbent = null;
        for (int i = 0; i < path.size(); i++) {
            int weight = ((Node) path.elementAt(i)).totalCost;
            if (min > weight) {
                incumbent = ((Node) path.elementAt(i));
                min = weight;
            }
        }
    }

    /**
     * Search state for one tile: a parent link, plus costFromStart and heuristic summed into
     * totalCost.
     */
    class Node {
        public int column;
        public int row;
        public Node parent;
        public int costFromStart;
        public int heuristic;
        public int totalCost;


        public Node(int col, int r) {
            costFromStart = 0;
            heuristic = 0;
            totalCost = 0;
            this.column = col;
            this.row = r;
        }
    }

}
