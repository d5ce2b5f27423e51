package unnamed;

public final class SpriteMover
{
    /**
     * Moves the sprite one step and bounces it off the edges of an areaWidth by areaHeight area. The new position
     * and direction are written back as strings.
     */
    public static void move(AttributeTable s, int areaWidth, int areaHeight) {
        int x,y, dx, dy, width, height;
        x = y = 0;
        dx = dy = 1;
        width = height = 1; // default

        String slx, sly, sdx, sdy, swidth, sheight;
        slx = (String)s.values.get("posx"); // left
        sly = (String)s.values.get("posy"); // top

        sdx = (String)s.values.get("dirx");
        sdy = (String)s.values.get("diry");

        swidth = (String)s.values.get("width");
        sheight = (String)s.values.get("height");

        if(slx != null) x = Integer.parseInt(slx);
        if(sly != null) y = Integer.parseInt(sly);

        // The stored dirx/diry pair wins over "direction". If neither the pair nor "direction" is
        // present, the lookup returns null and the equals call throws.
        if(sdx != null && sdy != null) {
            dx = Integer.parseInt(sdx);
            dy = Integer.parseInt(sdy);
        } else {
            String direction;
            direction = (String)s.values.get("direction");
            if(direction.equals("up")) {
                dx = 0;
                dy = -1;
            } else if(direction.equals("down")) {
                dx = 0;
                dy = 1;
            } else if(direction.equals("left")) {
                dx = -1;
                dy = 0;
            } else if(direction.equals("right")) {
                dx = 1;
                dy = 0;
            } else if(direction.equals("up-left")) {
                dx = -1;
                dy = -1;
            } else if(direction.equals("up-right")) {
                dx = 1;
                dy = -1;
            } else if(direction.equals("down-left")) {
                dx = -1;
                dy = 1;
            } else if(direction.equals("down-right")) {
                dx = 1;
                dy = 1;
            }
        }
        if(swidth != null) width = Integer.parseInt(swidth);
        if(sheight != null) height = Integer.parseInt(sheight);

        // Each axis reverses on touching 0 or the far edge while still heading for it. For
        // example, x=95, width=5, areaWidth=100 flips dx from 1 to -1, and x becomes 94.
        if((x <= 0 && dx < 0) || (x + width >= areaWidth && dx > 0)) dx *= -1;
        if((y <= 0 && dy < 0) || (y + height >= areaHeight && dy > 0)) dy *= -1;

        x += dx;
        y += dy;

        s.setText("posx", String.valueOf(x));
        s.setText("posy", String.valueOf(y));
        s.setText("dirx", String.valueOf(dx));
        s.setText("diry", String.valueOf(dy));
    }
}
