/*
 * Shows an episode result: the score, a wrapped label and a ten-segment vertical gauge filled in
 * proportion to progress over maxValue. After setSelected(true), key 5, the second soft key or #
 * returns to returnScene.
 */
import javax.microedition.lcdui.Graphics;

public final class ResultScene extends GameScreen {

    private boolean selected;
    public GameScreen returnScene;
    public int maxValue;
    public int progress;
    public int score;
    public String label = "";

    public ResultScene( GameScreen parent ) {
        super( parent );
    }

    public final void onPause() {
    }

    public final void render( Graphics g ) {
        int h = ImageRes.mainImages[ ImageRes.gaugeSegment ].getHeight();
        int w = ImageRes.mainImages[ ImageRes.gaugeSegment ].getWidth();
        g.drawImage( ImageRes.mainImages[ ImageRes.loadingBackground ], 0, 0, Graphics.LEFT | Graphics.TOP );
        BitmapFont.drawText( NiMidlet.FONT_BLUE, "эпизод: "+score, 90, 50, Graphics.LEFT | Graphics.TOP, g );
        BitmapFont.drawWrappedText( NiMidlet.FONT_BLUE, label + " ", 90, 70, 3, 140, Graphics.LEFT | Graphics.TOP, g );
        g.setColor( 65532 );
        int height = 0;
        if ( maxValue > 0 ) {
            // Fills progress / maxValue of the gauge's ten-segment height in integer steps: h 16,
            // maxValue 50 and progress 25 give 16000 / 50 = 320, then 320 * 25 / 100 = 80 px, half
            // of 160; maxValue 0 leaves it empty rather than dividing by zero.
            height = 10 * h * 100 / maxValue * progress / 100;
        }
        g.fillRect( 20, 320 - height, w - 5, height );
        int y = 0;
        for ( int i = 0; i < 10; i++ ) {
            g.drawImage( ImageRes.mainImages[ ImageRes.gaugeSegment ], 20, 320 - y, Graphics.BOTTOM | Graphics.LEFT );
            y += h;
        }
        g.drawImage( ImageRes.mainImages[ ImageRes.gaugeTop ], 20, 320 - y, Graphics.BOTTOM | Graphics.LEFT );
    }

    public final void update() {
        // Keys are ignored until setSelected(true); the repaint below runs every frame either way.
        if ( selected && ( GameCanvas.isKeyDown( GameCanvas.KEY_NUM5 ) || GameCanvas.isKeyDown( GameCanvas.softKey2 ) || GameCanvas.isKeyDown( GameCanvas.KEY_POUND ) ) ) {
            returnScene.show();
        }
        GameCanvas.instance.repaint();
    }

    public final void setSelected( boolean selected ) {
        this.selected = selected;
        if ( selected ) {
            GameCanvas.setLabels( GameCanvas.emptyLabel, "начать" );
        } else {
            GameCanvas.setLabels( GameCanvas.emptyLabel, GameCanvas.emptyLabel );
        }
    }
}
