package cc.leme.jf.client.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CharacterParserTest {

	@Test
	public void namesAreSpelledForTheLetterIndex() {
		CharacterParser parser = CharacterParser.getInstance();
		assertEquals("zhangsan", parser.getSelling("张三"));
		// Letters, digits and signs stay as they are.
		assertEquals("Tom2li", parser.getSelling("Tom2李"));
		assertEquals("", parser.getSelling(null));
	}
}
