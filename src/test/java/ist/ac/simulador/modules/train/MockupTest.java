package ist.ac.simulador.modules.train;

import static org.junit.Assert.assertEquals;

import ist.ac.simulador.standins.TrainMockup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.junit.Test;

/**
 * Os comandos que o MockupController manda pelo MockupMessageBroker, aqui sobre tubos (piped
 * streams) em vez da porta serie. O MockupController abre sempre uma porta serie, por isso o teste
 * fala com o broker como ele: CommandFactory.create para mandar, getResult para ler a resposta.
 */
public class MockupTest {

	private static final String EVENTO = "AVRs_Avisos_ComboioDetectado";

	private MockupMessageBroker broker;

	/** Sem flush, o PipedInputStream so' ve o que se escreveu ao fim de 1 s */
	private static PipedOutputStream tubo(PipedInputStream in) throws IOException {
		// Only the three-argument write flushes. A single-byte write(int) goes through the plain
		// PipedOutputStream.
		return new PipedOutputStream(in) {
			public void write(byte[] b, int off, int len) throws IOException {
				super.write(b, off, len);
				flush();
			}
		};
	}

	private String envia(String comando, String argumentos) throws Exception {
		broker.send(CommandFactory.create(comando, argumentos));
		return CommandFactory.getResult(comando, broker.receive());
	}

	@Test
	public void comboioEmMarchaChegaAoSensorEOEventoVemAparteDasRespostas() throws Exception {
		PipedInputStream maquetaLe = new PipedInputStream();
		PipedOutputStream paraMaqueta = tubo(maquetaLe);
		PipedInputStream brokerLe = new PipedInputStream();
		PipedOutputStream daMaqueta = tubo(brokerLe);
		new Thread(new TrainMockup(maquetaLe, daMaqueta)).start();
		broker = new MockupMessageBroker(brokerLe, paraMaqueta, EVENTO);

		assertEquals("Pong", envia("Ping", null));
		envia("Aplicacoes_InterfaceRemota_Abre", null);
		// o comboio 0 do ModuleTrack e' o 1 na maqueta; a velocidade 3 vai como 3 * 28 / 3
		envia("AVRs_Comboios_ConfiguraVelocidade", "1 28");
		// The test polls for the sensor event for up to 300 × 10 ms = 3 s before stopping the
		// train.
		for (int i = 0; i < 300 && broker.getNumberOfEvents() == 0; i++)
			Thread.sleep(10);
		envia("AVRs_Comboios_ParagemEmergencia", "1");
		// a maqueta substituta pos o comboio 1 logo a seguir ao sensor 1: passa de frente (0) no
		// sensor 2, grupo 0 posicao 2
		assertEquals("0 2 1 0", CommandFactory.getResult(EVENTO, broker.removeTopEvent()));

		broker.stop();
		paraMaqueta.close();
		daMaqueta.close();
	}

	@Test
	public void umEventoEUmaRespostaNoMesmoBlocoSeparamSeEAMeiaLinhaJuntaSeAoResto() throws Exception {
		PipedInputStream brokerLe = new PipedInputStream();
		PipedOutputStream linha = tubo(brokerLe);
		broker = new MockupMessageBroker(brokerLe, new ByteArrayOutputStream(), EVENTO);
		// An event and half a response arrive in one block. The sleep makes the rest arrive later,
		// so the broker has to join the two pieces.
		linha.write((EVENTO + ": 1 3 2 1\nPing: Po").getBytes());
		Thread.sleep(100);
		linha.write("ng\n".getBytes());
		// The response is returned even though the event came first, because events are queued
		// apart from responses.
		assertEquals("Pong", CommandFactory.getResult("Ping", broker.receive()));
		assertEquals("1 3 2 1", CommandFactory.getResult(EVENTO, broker.getTopEvent()));
		broker.stop();
		linha.close();
	}

	@Test(expected = java.io.NotActiveException.class)
	public void noFimDoFluxoNaoChegamRespostasVazias() throws Exception {
		broker = new MockupMessageBroker(new java.io.ByteArrayInputStream("Ping: Pong\n".getBytes()),
				new ByteArrayOutputStream(), EVENTO);
		assertEquals("Pong", CommandFactory.getResult("Ping", broker.receive()));
		Thread.sleep(100);
		// At the end of the stream, receive throws NotActiveException instead of returning an
		// empty response.
		broker.receive();
	}
}
