// Stand-in for DanmakuFlameMaster's master.flame.danmaku.danmaku.parser.BaseDanmakuParser (not served
// by any registry): the source of the comments a view starts with. The live rooms start with none;
// their comments are all added while playing, so this parser gives the view nothing.
package master.flame.danmaku.danmaku.parser;

public class BaseDanmakuParser
{
}
